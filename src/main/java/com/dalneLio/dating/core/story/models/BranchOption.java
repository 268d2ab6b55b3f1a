/*
 * Plain data holder pairing an option's text with a next value.
 */
package com.dalneLio.dating.core.story.models;

public class BranchOption {
    public String text;
    public String next;
}

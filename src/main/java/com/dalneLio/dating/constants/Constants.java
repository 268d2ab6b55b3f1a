package com.dalneLio.dating.constants;

/**
 * Marker shared by the app's screens and helpers; nothing in the code reads a member of it.
 */
public interface Constants {
}

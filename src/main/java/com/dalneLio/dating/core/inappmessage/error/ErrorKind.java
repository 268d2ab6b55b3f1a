/*
 * Categories that ErrorMessageFactory maps to fixed titles; UNKNOWN has no case of its own and
 * falls to the default branch.
 */
package com.dalneLio.dating.core.inappmessage.error;

public enum ErrorKind {
    NETWORK,
    TIMEOUT,
    SERVER,
    VALIDATION,
    UNKNOWN
}

/*
 * Mutable holder for one int, kept in a public field that callers read and overwrite directly.
 */
package com.nordarex.tsdk.crypto;

public final class Status {
    public int value;
}

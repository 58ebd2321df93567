/*
 * Holds a single public mutable int, zero by default, with no checks on writes.
 */
package com.nordarex.tsdk.crypto;

public final class IntRef {

    public int value;
}

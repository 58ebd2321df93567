/*
 * Mutable box around one public int, starting at zero and writable by any caller.
 */
package com.nordarex.tsdk.crypto;

public final class IntHolder {

    public int value;
}

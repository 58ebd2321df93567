package com.nordarex.tsdk.crypto;

/**
 * Mutable public pair with no validation; both fields default to 0.
 */
public final class Offsets {
    public int offsetX;
    public int offsetY;

    /** Key of the hidden drag table a window is built on; a plain value. */
    public static final Object dragStart = new Object();
}

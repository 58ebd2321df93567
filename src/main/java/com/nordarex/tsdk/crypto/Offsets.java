package com.nordarex.tsdk.crypto;

/**
 * Mutable public pair with no validation; both fields default to 0.
 */
public final class Offsets {
    public int offsetX;
    public int offsetY;
}

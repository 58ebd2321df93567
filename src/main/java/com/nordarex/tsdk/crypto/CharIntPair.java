/*
 * Mutable holder pairing one char with one int, both public and unchecked.
 */
package com.nordarex.tsdk.crypto;

public final class CharIntPair {
    public char ch;

    public int value;
}

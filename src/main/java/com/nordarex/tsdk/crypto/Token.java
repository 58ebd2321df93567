/*
 * Plain mutable holder of two char and two int public fields, all starting at zero.
 */
package com.nordarex.tsdk.crypto;

public final class Token {
    public char tag;
    public int index;
    public char label;
    public int count;
}

package com.nordarex.tsdk.crypto;

/**
 * The working fields of the SDK's string decoders (positions, counters and the characters in
 * hand); callers set and read them directly.
 */
public final class DecodeState {
    public int index;
    public int position;
    public int pos;
    public int i;
    public int n;
    public int offset;
    public int count;
    public int length;
    public int shift;
    public int key;
    public int seed;
    public int value;
    public int loopIndex;
    public int carry;
    public int col;
    public int colA;
    public int columnA;
    public int columnB;
    public int idx1;
    public int row;
    public int rowA;
    public int rowB;
    public char current;
    public char previous;
    public char lastChar;
    public char outChar;
    public char first;
    public char second;
    public char charA;
    public char charB;
    public char c1;
    public char c2;
}

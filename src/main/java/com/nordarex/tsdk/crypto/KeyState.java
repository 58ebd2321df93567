/*
 * Holds sizes that the constructor computes once from a round count, a shift and a width, together
 * with the key words, writer and parameter object it is given; every field is final and set only
 * in the constructor.
 */
package com.nordarex.tsdk.crypto;

final class KeyState {
    private final int rounds;
    private final int shift;
    private final int mask;
    private final int width;
    private final int widthBits;
    private final int widthCopy1;
    private final int widthCopy2;
    private final int widthCopy3;
    private final int widthCopy4;
    private final int widthCopy5;
    private final int byteCountA;
    private final int byteCountB;
    private final int byteCountC;
    private final int byteCountD;
    private final int textScale;
    private final int byteCountE;
    private final int parity;
    private final int checksum;
    private final int digest;
    private final short[] keyWords;
    private final ByteWriter writer;
    private final KeyParams3 params;

    public KeyState(int rounds, int shift, int width,
                    short[] keyWords, ByteWriter writer, KeyParams3 params) {
        this.rounds = rounds;
        this.shift = shift;
        // mask is the single bit at position shift, so shift 3 gives 8; Java uses only the low
        // five bits of an int shift count.
        this.mask = 1 << shift;
        this.width = width;
        // Two shifts by 3 multiply by 64, so width 4 gives 256; each copy below carries that value
        // unchanged, and each byte count divides it by 8, giving 32.
        this.widthBits = width << 3 << 3;
        this.widthCopy1 = widthBits;
        this.widthCopy2 = widthCopy1;
        this.widthCopy3 = widthCopy2;
        this.widthCopy4 = widthCopy3;
        this.widthCopy5 = widthCopy4;
        this.byteCountA = widthCopy5 / 8;
        this.byteCountB = widthCopy5 / 8;
        this.byteCountC = widthCopy5 / 8;
        this.byteCountD = widthCopy5 / 8;
        this.textScale = widthCopy5 / 8;
        this.byteCountE = widthCopy5 / 8;
        // Derived values built from the shift/rounds product
        int scaled = (shift * rounds << 3) / 8;
        // With rounds 2, shift 3 and width 4, scaled is 6, parity is 6 + 24 = 30, checksum is 22
        // and digest is 22 + 32 + 32 + 32 = 118.
        this.parity = scaled + (shift << 3 << 3) / 8;
        this.checksum = scaled + 16;
        this.digest = checksum + byteCountC + (rounds * 2 << 3) + textScale;
        // The array and objects are stored by reference, so later changes made through the
        // caller's references show here.
        this.keyWords = keyWords;
        this.writer = writer;
        this.params = params;
    }
}

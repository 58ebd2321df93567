package com.nordarex.tsdk.crypto;

/**
 * Addition and multiplication of GF(2^8) elements held in shorts, in the tower representation
 * GF(4) = GF(2)[x]/(x^2+x+1), GF(16) = GF(4)[y]/(y^2+y+x), GF(256) = GF(16)[X]/(X^2+X+xy);
 * the low bits of an element hold its constant term.
 */
final class ShortArithmetic {
    private ShortArithmetic() {
    }

    static short add(short x, short y) {
        return (short) ((x ^ y) & 0xff);
    }

    private static int gf4Multiply(int a, int b) {
        int a0 = a & 1, a1 = (a >>> 1) & 1, b0 = b & 1, b1 = (b >>> 1) & 1;
        int high = a1 & b1;
        return ((a0 & b0) ^ high) | (((a0 & b1) ^ (a1 & b0) ^ high) << 1);
    }

    private static int gf16Multiply(int a, int b) {
        int a0 = a & 3, a1 = (a >>> 2) & 3, b0 = b & 3, b1 = (b >>> 2) & 3;
        int high = gf4Multiply(a1, b1);
        // y^2 = y + x, and x is 2 in GF(4).
        return (gf4Multiply(a0, b0) ^ gf4Multiply(high, 2)) | ((gf4Multiply(a0, b1) ^ gf4Multiply(a1, b0) ^ high) << 2);
    }

    static short multiply(short x, short y) {
        int a0 = x & 15, a1 = (x >>> 4) & 15, b0 = y & 15, b1 = (y >>> 4) & 15;
        int high = gf16Multiply(a1, b1);
        // X^2 = X + xy, and xy is 8 in GF(16).
        return (short) ((gf16Multiply(a0, b0) ^ gf16Multiply(high, 8)) | ((gf16Multiply(a0, b1) ^ gf16Multiply(a1, b0) ^ high) << 4));
    }

    // The first two keys sum to 1 for add and to 3 for multiply.
    public static Object dispatch(Object[] args, int first, int second, int third) {
        short x = (Short) args[0];
        short y = (Short) args[1];
        return first + second == 1 ? add(x, y) : multiply(x, y);
    }
}

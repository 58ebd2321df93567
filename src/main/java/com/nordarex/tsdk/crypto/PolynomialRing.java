package com.nordarex.tsdk.crypto;

/**
 * Polynomials over GF(2), each held in the bits of an int (bit i is the coefficient of x^i), as
 * {@link BitMask} uses them for its field polynomial.
 */
final class PolynomialRing {

    private PolynomialRing() {
    }

    /** The product of a and b reduced modulo the polynomial m. */
    static int modMultiply(int a, int b, int m) {
        int result = 0;
        int p = remainder(a, m);
        int q = remainder(b, m);
        if (q != 0) {
            int top = 1 << degree(m);
            while (p != 0) {
                if ((p & 1) == 1) {
                    result ^= q;
                }
                p >>>= 1;
                q <<= 1;
                if (q >= top) {
                    q ^= m;
                }
            }
        }
        return result;
    }

    /** The degree of p; -1 for the zero polynomial. */
    static int degree(int p) {
        int result = -1;
        while (p != 0) {
            result++;
            p >>>= 1;
        }
        return result;
    }

    /** Whether p has no factor other than 1 and itself. */
    static boolean isIrreducible(int p) {
        if (p == 0) {
            return false;
        }
        int half = degree(p) >>> 1;
        int u = 2;
        for (int i = 0; i < half; i++) {
            u = modMultiply(u, u, p);
            if (gcd(u ^ 2, p) != 1) {
                return false;
            }
        }
        return true;
    }

    private static int remainder(int p, int m) {
        if (m == 0) {
            return 0;
        }
        int result = p;
        while (degree(result) >= degree(m)) {
            result ^= m << (degree(result) - degree(m));
        }
        return result;
    }

    private static int gcd(int p, int q) {
        int a = p;
        int b = q;
        while (b != 0) {
            int c = remainder(a, b);
            a = b;
            b = c;
        }
        return a;
    }
}

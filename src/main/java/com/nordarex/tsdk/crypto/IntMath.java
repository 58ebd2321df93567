package com.nordarex.tsdk.crypto;

import org.bouncycastle.math.raw.Mod;

/** Int helpers of the Montgomery tables. */
final class IntMath {
    private IntMath() {
    }

    /** The inverse of an odd {@code d} modulo 2^32 (Bouncy Castle's Mod.inverse32). */
    static int transform(int d) {
        return Mod.inverse32(d);
    }
}

package com.nordarex.tsdk.crypto;

import java.security.SecureRandom;

/** The random source the key checks draw from when they are handed none. */
public final class Randoms {
    private Randoms() {
    }

    public static SecureRandom secureRandom() {
        return new SecureRandom();
    }
}

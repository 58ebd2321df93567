package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/** The {@link DhKeyParams} curve's constants, which the SDK keeps in its hidden string table; not decoded here. */
final class GroupConstants {
    static final BigInteger defaultElement = hidden();
    static final BigInteger baseCoefficient = hidden();

    private GroupConstants() {
    }

    private static BigInteger hidden() {
        throw new UnsupportedOperationException("hidden string table");
    }
}

package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/** A curve with its base point, the point's order and the cofactor. */
public final class CurveParameters {
    private final Context2 curve;
    private final KeyPair2 generator;
    private final BigInteger order;
    private final BigInteger cofactor;

    public CurveParameters(Context2 curve, KeyPair2 generator, BigInteger order, BigInteger cofactor) {
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
    }
}

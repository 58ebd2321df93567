package com.nordarex.tsdk.crypto;

/**
 * Point of the {@link RandomKeyFactory} curve, its coordinates {@link FieldElement} values. Its
 * doubling and addition run on the eight-limb arithmetic of the hidden field table, so they throw.
 */
public final class FieldElementHolder extends KeyPair2.Base {

    private FieldElementHolder(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
        super(curve, x, y, zs);
    }

    FieldElementHolder(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
        super(curve, x, y);
    }

    @Override
    public final KeyPair2 negate() {
        if (isInfinity()) {
            return this;
        }
        return new FieldElementHolder(curve, x, y.negate(), zs);
    }

    @Override
    public final KeyPair2 twice() {
        throw new UnsupportedOperationException("hidden method table");
    }

    @Override
    public final KeyPair2 add(KeyPair2 other) {
        throw new UnsupportedOperationException("hidden method table");
    }
}

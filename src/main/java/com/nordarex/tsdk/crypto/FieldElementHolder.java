package com.nordarex.tsdk.crypto;

/**
 * Point of the {@link RandomKeyFactory} curve (coordinates {@link FieldElement} values), of the
 * {@link SecureKeyProvider} curve ({@link BigNumber2} values) and of the {@link EcRandomProvider},
 * {@link RandomSource2}, {@link SecureRandomFactory}, {@link DhKeyParams} and {@link DhKeyExchange} curves
 * ({@link ModularInt}, {@link RandomWrapper}, {@link KeyValue}, {@link KeyWrapper4} values), in Jacobian
 * coordinates (x = X/Z^2, y = Y/Z^3).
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
        if (isInfinity()) {
            return this;
        }
        if (y.isZero()) {
            return curve.getInfinity();
        }
        AsnPublicKey z = zs[0];
        AsnPublicKey xx = x.square();
        AsnPublicKey yy = y.square();
        AsnPublicKey m = xx.add(xx).add(xx).add(curve.getA().multiply(z.square().square()));
        AsnPublicKey xyy = x.multiply(yy);
        AsnPublicKey s = xyy.add(xyy).add(xyy.add(xyy));
        AsnPublicKey x3 = m.square().subtract(s.add(s));
        AsnPublicKey yyyy = yy.square();
        AsnPublicKey t8 = yyyy.add(yyyy);
        t8 = t8.add(t8);
        t8 = t8.add(t8);
        AsnPublicKey y3 = m.multiply(s.subtract(x3)).subtract(t8);
        AsnPublicKey yz = y.multiply(z);
        return new FieldElementHolder(curve, x3, y3, new AsnPublicKey[]{yz.add(yz)});
    }

    @Override
    public final KeyPair2 add(KeyPair2 other) {
        if (isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return this;
        }
        AsnPublicKey z1 = zs[0];
        AsnPublicKey z2 = other.zs[0];
        AsnPublicKey z1z1 = z1.square();
        AsnPublicKey z2z2 = z2.square();
        AsnPublicKey u1 = x.multiply(z2z2);
        AsnPublicKey u2 = other.x.multiply(z1z1);
        AsnPublicKey s1 = y.multiply(z2z2.multiply(z2));
        AsnPublicKey s2 = other.y.multiply(z1z1.multiply(z1));
        AsnPublicKey h = u2.subtract(u1);
        AsnPublicKey r = s2.subtract(s1);
        if (h.isZero()) {
            return r.isZero() ? twice() : curve.getInfinity();
        }
        AsnPublicKey hh = h.square();
        AsnPublicKey hhh = hh.multiply(h);
        AsnPublicKey v = u1.multiply(hh);
        AsnPublicKey x3 = r.square().subtract(hhh).subtract(v.add(v));
        AsnPublicKey y3 = r.multiply(v.subtract(x3)).subtract(s1.multiply(hhh));
        return new FieldElementHolder(curve, x3, y3, new AsnPublicKey[]{h.multiply(z1).multiply(z2)});
    }
}

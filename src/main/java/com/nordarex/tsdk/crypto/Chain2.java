package com.nordarex.tsdk.crypto;

public final class Chain2 extends KeyPair2.Base {

    private Chain2(Context2 c, AsnPublicKey k, AsnPublicKey v, AsnPublicKey[] p) {
        super(c, k, v, p);
    }

    Chain2(Context2 c, AsnPublicKey k, AsnPublicKey v) {
        super(c, k, v);
    }

    @Override
    public final KeyPair2 negate() {
        // The tag pair sums to the selector: 276990356 + (-276990354) = 2, which routes to
        // dupImpl. Every pair here must keep its sum in step with the switch in dispatch.
        return (KeyPair2) dispatch(new Object[]{this}, 276990356, -276990354, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        return (KeyPair2) dispatch(new Object[]{this}, 717449869, -717449868, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 add(KeyPair2 k2) {
        return (KeyPair2) dispatch(new Object[]{this, k2}, -1441386573, 1441386573, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey getYCoord() {
        return (AsnPublicKey) dispatch(new Object[]{this}, 432011052, -432011049, System.identityHashCode(this));
    }

    // Obfuscation counters; their parity decides whether the guarded branches throw
    private static int phase = 0, counter = 1;

    // The selector works out to b0 + b1: 1 = twice, 2 = negate, 3 = getYCoord, anything else = add
    public static Object dispatch(Object[] a, int b0, int b1, int b2) {
        int n0 = ~b0;
        int n1 = ~b1;
        int n2 = ~b2;
        // b2 does not change the result. Callers may pass any identity hash.
        int selector = b0 * -183 + b1 * 185 + (b1 | n0) * -368 + (b0 | n1 | n2) * 184
                + (~(b0 | b1) | (~(n2 | b0) | ~(n0 | n1))) * 184;
        switch (selector) {
            case 3:
                return zeroImpl(a);
            case 1:
                return unwrapImpl(a);
            case 2:
                return dupImpl(a);
            default:
                return mergeImpl(a);
        }
    }

    /**
     * Returns value unchanged when the pair is at infinity or its key is zero. Otherwise it returns
     * (value + key) * key, reduced by parts[0] unless parts[0] is one.
     */
    private static Object zeroImpl(Object[] a) {
        KeyPair2 _this = (Chain2) a[0];
        counter = (phase + 39) % 128;
        AsnPublicKey x = _this.x;
        AsnPublicKey v = _this.y;
        if (!_this.isInfinity()) {
            counter = (phase + 5) % 128;
            if (!x.isZero()) {
                AsnPublicKey y = v.add(x).multiply(x);
                AsnPublicKey z = _this.zs[0];
                if (!z.isOne()) {
                    phase = (counter + 3) % 128;
                    y = y.divide(z);
                    counter = (phase + 111) % 128;
                }
                int r = counter + 19;
                phase = r % 128;
                // The odd case throws NullPointerException even though nothing here is null, so
                // callers can see this exception without a null input.
                if (r % 2 == 0) {
                    return y;
                }
                throw new NullPointerException();
            }
        }
        phase = (counter + 17) % 128;
        return v;
    }

    /**
     * A pair at infinity is returned as is. Otherwise the copy keeps key and parts[0] and replaces value
     * with value + parts[0].
     */
    private static Object dupImpl(Object[] a) {
        KeyPair2 _this = (Chain2) a[0];
        counter = (phase + 35) % 128;
        if (!_this.isInfinity()) {
            AsnPublicKey x = _this.x;
            if (x.isZero()) {
                int q = (phase + 71) % 128;
                counter = q;
                int r = q + 63;
                phase = r % 128;
                if (r % 2 == 0) {
                    return _this;
                }
                throw new ArithmeticException("/ by zero");
            }
            AsnPublicKey v = _this.y;
            AsnPublicKey z = _this.zs[0];
            Chain2 result = new Chain2(_this.curve, x, v.add(z), new AsnPublicKey[]{z});
            phase = (counter + 63) % 128;
            return result;
        }
        int p = phase;
        counter = (p + 87) % 128;
        // This overwrites the value stored just above. Only the second update to counter has any
        // effect.
        counter = (p + 71) % 128;
        return _this;
    }

    /**
     * A parts[0] of one makes every product by z or z squared be skipped, so z acts as a unit
     * factor. That path also passes three parity checks, any of which can throw.
     */
    private static Object unwrapImpl(Object[] a) {
        KeyPair2 _this = (Chain2) a[0];
        phase = (counter + 53) % 128;
        if (!_this.isInfinity()) {
            Context2 c = _this.getCurve();
            AsnPublicKey x = _this.x;
            if (x.isZero()) {
                int r = phase + 65;
                counter = r % 128;
                if (r % 2 != 0) {
                    return c.getInfinity();
                }
                // getInfinity still runs before the throw, so its side effects happen on both parity
                // outcomes.
                c.getInfinity();
                throw new NullPointerException();
            }
            AsnPublicKey v = _this.y;
            AsnPublicKey z = _this.zs[0];
            boolean zNegative = z.isOne();
            AsnPublicKey vz;
            if (zNegative) {
                System.identityHashCode(_this);
                System.identityHashCode(_this);
                phase = (counter + 93) % 128;
                vz = v;
            } else {
                vz = v.multiply(z);
                counter = (phase + 39) % 128;
            }
            AsnPublicKey zz;
            if (!zNegative) {
                zz = z.square();
                counter = (phase + 79) % 128;
            } else {
                int r = counter + 105;
                phase = r % 128;
                if (r % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
                counter = (phase + 73) % 128;
                zz = z;
            }
            AsnPublicKey s = c.getA();
            if (zNegative) {
                int q = counter;
                int r = q + 5;
                phase = r % 128;
                if (r % 2 != 0) {
                    throw new NullPointerException();
                }
                phase = (q + 23) % 128;
            } else {
                s = s.multiply(zz);
                phase = (counter + 75) % 128;
            }
            // t = v squared + v*z + a*z squared. When t is zero, the result is built from the
            // square root of the curve's b rather than from t.
            AsnPublicKey t = v.square().add(vz).add(s);
            if (t.isZero()) {
                Chain2 result = new Chain2(c, t, c.getB().sqrt());
                phase = (counter + 55) % 128;
                return result;
            }
            AsnPublicKey k = t.square();
            AsnPublicKey m;
            if (zNegative) {
                int q = counter;
                phase = (q + 87) % 128;
                phase = (q + 47) % 128;
                m = t;
            } else {
                m = t.multiply(zz);
                counter = (phase + 117) % 128;
            }
            if (zNegative) {
                int r = phase + 1;
                counter = r % 128;
                if (r % 2 == 0) {
                    throw new ArithmeticException("/ by zero");
                }
            } else {
                x = x.multiply(z);
                counter = (phase + 81) % 128;
            }
            // The new parts[0] is m, which is t*z squared, or t itself when z is one.
            AsnPublicKey w = x.squarePlusProduct(t, vz).add(k).add(m);
            Chain2 result = new Chain2(c, k, w, new AsnPublicKey[]{m});
            counter = (phase + 93) % 128;
            return result;
        }
        int q = (counter + 45) % 128;
        phase = q;
        counter = (q + 1) % 128;
        return _this;
    }

    /**
     * A receiver at infinity yields other, and another at infinity yields this, each subject to a parity
     * check. Only when neither is at infinity are the two pairs combined.
     */
    private static Object mergeImpl(Object[] a) {
        KeyPair2 _this = (Chain2) a[0];
        KeyPair2 other = (KeyPair2) a[1];
        phase = (counter + 123) % 128;
        if (!_this.isInfinity()) {
            if (other.isInfinity()) {
                int r = counter + 87;
                phase = r % 128;
                if (r % 2 == 0) {
                    counter = (phase + 29) % 128;
                    return _this;
                }
                throw new NullPointerException();
            }
            Context2 c = _this.getCurve();
            AsnPublicKey x = _this.x;
            // Both keys zero gives the context's getInfinity result. Only the receiver's key zero
            // delegates to other.add(this) with the roles swapped.
            AsnPublicKey otherKey = other.getRawXCoord();
            if (x.isZero()) {
                phase = (counter + 49) % 128;
                if (otherKey.isZero()) {
                    counter = (phase + 27) % 128;
                    KeyPair2 result = c.getInfinity();
                    int r = counter + 43;
                    phase = r % 128;
                    if (r % 2 == 0) {
                        return result;
                    }
                    throw new NullPointerException();
                }
                KeyPair2 result = other.add(_this);
                int r = counter + 25;
                phase = r % 128;
                if (r % 2 == 0) {
                    return result;
                }
                throw new NullPointerException();
            }
            AsnPublicKey v = _this.y;
            AsnPublicKey z = _this.zs[0];
            AsnPublicKey otherValue = other.getRawYCoord();
            AsnPublicKey otherZ = other.getZCoord(0);
            boolean zNegative = z.isOne();
            AsnPublicKey u;
            AsnPublicKey w;
            // Each side is scaled by the other's parts[0], so x and u, and s and w, become
            // comparable. A part of one skips its scaling.
            if (!zNegative) {
                counter = (phase + 43) % 128;
                u = otherKey.multiply(z);
                w = otherValue.multiply(z);
                phase = (counter + 29) % 128;
            } else {
                u = otherKey;
                w = otherValue;
            }
            boolean otherZNegative = otherZ.isOne();
            AsnPublicKey s;
            if (!otherZNegative) {
                phase = (counter + 117) % 128;
                x = x.multiply(otherZ);
                s = v.multiply(otherZ);
                counter = (phase + 109) % 128;
            } else {
                s = v;
            }
            AsnPublicKey valueSum = s.add(w);
            AsnPublicKey keySum = x.add(u);
            // Equal scaled keys either give getInfinity when the values differ, or double the
            // receiver when the values also match.
            if (keySum.isZero()) {
                int r = counter + 9;
                phase = r % 128;
                boolean valueSumZero = valueSum.isZero();
                if (r % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
                if (!valueSumZero) {
                    KeyPair2 result = c.getInfinity();
                    phase = (counter + 117) % 128;
                    return result;
                }
                KeyPair2 result = _this.twice();
                int q = counter + 115;
                phase = q % 128;
                if (q % 2 == 0) {
                    return result;
                }
                throw new NullPointerException();
            }
            AsnPublicKey k3;
            AsnPublicKey v3;
            AsnPublicKey z3;
            // When other's key is zero, the receiver is normalized first. Its affine key is the divisor,
            // and the result's parts[0] is reset from Constants.ONE.
            if (!otherKey.isZero()) {
                AsnPublicKey keySumSquared = keySum.square();
                AsnPublicKey first = valueSum.multiply(x);
                AsnPublicKey second = valueSum.multiply(u);
                k3 = first.multiply(second);
                // A zero k3 ends the add early with the square root of the curve's b instead of building v3
                // and z3.
                if (k3.isZero()) {
                    Chain2 result = new Chain2(c, k3, c.getB().sqrt());
                    int r = phase + 49;
                    counter = r % 128;
                    if (r % 2 != 0) {
                        return result;
                    }
                    throw new NullPointerException();
                }
                z3 = valueSum.multiply(keySumSquared);
                if (!otherZNegative) {
                    counter = (phase + 3) % 128;
                    z3 = z3.multiply(otherZ);
                    phase = (counter + 45) % 128;
                }
                // v3 uses the receiver's v + z, not otherValue. The extra factor z is applied to
                // z3 only after this line.
                v3 = second.add(keySumSquared).squarePlusProduct(z3, v.add(z));
                if (!zNegative) {
                    counter = (phase + 75) % 128;
                    z3 = z3.multiply(z);
                    counter = (phase + 79) % 128;
                }
            } else {
                counter = (phase + 77) % 128;
                KeyPair2 normalized = _this.normalize();
                AsnPublicKey nk = normalized.getAffineXCoord();
                AsnPublicKey nv = normalized.getYCoord();
                AsnPublicKey slope = nv.add(otherValue).divide(nk);
                k3 = slope.square().add(slope).add(nk).add(c.getA());
                if (k3.isZero()) {
                    Chain2 result = new Chain2(c, k3, c.getB().sqrt());
                    counter = (phase + 111) % 128;
                    return result;
                }
                v3 = slope.multiply(nk.add(k3)).add(k3).add(nv).divide(k3).add(k3);
                z3 = c.fromBigInteger(Constants.ONE);
                counter = (phase + 3) % 128;
            }
            Chain2 result = new Chain2(c, k3, v3, new AsnPublicKey[]{z3});
            counter = (phase + 79) % 128;
            return result;
        }
        int r = phase + 69;
        counter = r % 128;
        if (r % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        phase = (counter + 79) % 128;
        return other;
    }
}

package com.nordarex.tsdk.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * An elliptic curve over a prime or binary field: its coefficients, order, cofactor and the
 * coordinate system its points ({@link KeyPair2}) use. Subclasses give the field arithmetic.
 */
public abstract class Context2 {
    public static final int COORD_AFFINE = 0;
    public static final int COORD_HOMOGENEOUS = 1;
    public static final int COORD_JACOBIAN = 2;
    public static final int COORD_JACOBIAN_CHUDNOVSKY = 3;
    public static final int COORD_JACOBIAN_MODIFIED = 4;
    public static final int COORD_LAMBDA_AFFINE = 5;
    public static final int COORD_LAMBDA_PROJECTIVE = 6;

    protected AsnPublicKey coefficientA;
    protected AsnPublicKey coefficientB;
    protected BigInteger order;
    protected BigInteger cofactor;
    protected int coordinateSystem = COORD_AFFINE;

    public abstract KeyPair2 getInfinity();

    public abstract KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y);

    public abstract AsnPublicKey fromBigInteger(BigInteger value);

    public abstract int getFieldSize();

    public abstract boolean supportsCoordinateSystem(int coord);

    public abstract Context2 cloneCurve();

    /** A uniformly random field element. */
    public AsnPublicKey randomElement(SecureRandom random) {
        return fromBigInteger(new BigInteger(getFieldSize(), random));
    }

    public AsnPublicKey fromValue(BigInteger value) {
        return fromBigInteger(value);
    }

    public AsnPublicKey fromNumber(BigInteger value) {
        return fromBigInteger(value);
    }

    public AsnPublicKey wrap(BigInteger value) {
        return fromBigInteger(value);
    }

    public KeyPair2 createPoint(BigInteger x, BigInteger y) {
        return createPoint(fromBigInteger(x), fromBigInteger(y));
    }

    public AsnPublicKey getA() {
        return coefficientA;
    }

    public AsnPublicKey getB() {
        return coefficientB;
    }

    public AsnPublicKey getCoefficientA() {
        return coefficientA;
    }

    public AsnPublicKey getCoefficientB() {
        return coefficientB;
    }

    public BigInteger getOrder() {
        return order;
    }

    public BigInteger getCofactor() {
        return cofactor;
    }

    public int getCoordinateSystem() {
        return coordinateSystem;
    }

    public KeyPair2 getIdentity() {
        return getInfinity();
    }

    /** The field the curve is over. */
    public abstract CurveParams3 getField();

    /** Same field and coefficients. */
    public boolean matches(Context2 other) {
        return this == other || (other != null && getField().equals(other.getField())
                && getA().toBigInteger().equals(other.getA().toBigInteger())
                && getB().toBigInteger().equals(other.getB().toBigInteger()));
    }

    /** A point of another instance of this curve as a point of this one. */
    public KeyPair2 importPoint(KeyPair2 point) {
        if (this == point.getCurve()) {
            return point;
        }
        if (point.isInfinity()) {
            return getInfinity();
        }
        point = point.normalize();
        return createPoint(point.getXCoord().toBigInteger(), point.getYCoord().toBigInteger());
    }

    /** Runs the transform on what the point keeps under the name and keeps its result there. */
    public Payload putTransform(KeyPair2 point, String name, Transform transform) {
        synchronized (point.transforms) {
            Payload result = transform.apply(point.transforms.get(name));
            point.transforms.put(name, result);
            return result;
        }
    }

    /**
     * The point from its X9.62 octets, as {@link KeyPair2#getEncoded(boolean)} writes them: 0 for the
     * point at infinity, 2 or 3 (the y bit) and x, or 4 (6, 7: hybrid) and x and y.
     */
    public KeyPair2 parse(byte[] encoded) {
        int length = (getFieldSize() + 7) / 8;
        byte type = encoded[0];
        switch (type) {
            case 0x00:
                return getInfinity();
            case 0x02:
            case 0x03: {
                AsnPublicKey x = fromBigInteger(new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1, 1 + length)));
                boolean yTilde = type == 0x03;
                AsnPublicKey y;
                if (x instanceof AsnPublicKey.BinaryElement) {
                    // y^2 + xy = x^3 + ax^2 + b: y = zx with z^2 + z = x + a + b/x^2
                    if (x.isZero()) {
                        y = getB().sqrt();
                    } else {
                        AsnPublicKey beta = x.add(getA()).add(getB().multiply(x.square().invert()));
                        AsnPublicKey z = ((AsnPublicKey.BinaryElement) beta).halfTrace();
                        if (!z.square().add(z).toBigInteger().equals(beta.toBigInteger())) {
                            throw new IllegalArgumentException("Invalid point compression");
                        }
                        if (z.testBitZero() != yTilde) {
                            z = z.addOne();
                        }
                        y = z.multiply(x);
                    }
                } else {
                    // y^2 = x^3 + ax + b
                    y = x.square().add(getA()).multiply(x).add(getB()).sqrt();
                    if (y == null) {
                        throw new IllegalArgumentException("Invalid point compression");
                    }
                    if (y.testBitZero() != yTilde) {
                        y = y.negate();
                    }
                }
                return createPoint(x, y);
            }
            case 0x04:
            case 0x06:
            case 0x07:
                return createPoint(new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1, 1 + length)),
                        new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1 + length, 1 + 2 * length)));
            default:
                throw new IllegalArgumentException("Invalid point encoding 0x" + Integer.toString(type, 16));
        }
    }

    /** GF(2^m) over GF(2), reduced by x^m + x^k3 + x^k2 + x^k1 + 1 (k2 = k3 = 0 for a trinomial). */
    static CurveParams3 binaryField(int m, int k1, int k2, int k3) {
        int[] exponents = k2 == 0 && k3 == 0 ? new int[] {0, k1, m} : new int[] {0, k1, k2, k3, m};
        return StringDecryptor8.compoundFrom(exponents);
    }

    /** The hidden method table entry of the curve; it is not decoded here. */
    public static Object dispatch(Object[] args, int a, int b, int c) {
        throw new UnsupportedOperationException();
    }

    public static Object instCtx(Object[] args, int a, int b, int c) {
        throw new UnsupportedOperationException();
    }

    /** A curve over the prime field of q elements. */
    public abstract static class Prime extends Context2 {
        protected final BigInteger q;

        protected Prime(BigInteger q) {
            this.q = q;
        }

        public BigInteger getQ() {
            return q;
        }

        @Override
        public CurveParams3 getField() {
            return StringDecryptor8.curveParams(q);
        }

        @Override
        public AsnPublicKey randomElement(SecureRandom random) {
            BigInteger x;
            do {
                x = new BigInteger(q.bitLength(), random);
            } while (x.compareTo(q) >= 0);
            return fromBigInteger(x);
        }
    }

    /** A curve over GF(2^m) with the reduction polynomial x^m + x^k3 + x^k2 + x^k1 + 1 (k2 = k3 = 0 for a trinomial). */
    public abstract static class BinaryBase extends Context2 {
        protected final int m;
        protected final int k1;
        protected final int k2;
        protected final int k3;

        protected BinaryBase(int m, int k1, int k2, int k3) {
            this.m = m;
            this.k1 = k1;
            this.k2 = k2;
            this.k3 = k3;
        }

        public int getM() {
            return m;
        }

        public boolean isTrinomial() {
            return k2 == 0 && k3 == 0;
        }

        @Override
        public CurveParams3 getField() {
            return binaryField(m, k1, k2, k3);
        }
    }

    /** A curve over either kind of field, as its constructor says. */
    public abstract static class Base extends Context2 {
        /** The prime, or null for a binary field. */
        protected final BigInteger q;
        /** The degree and reduction terms of a binary field (0 for a prime field). */
        protected final int m;
        protected final int k1;
        protected final int k2;
        protected final int k3;

        protected Base(BigInteger q) {
            this.q = q;
            this.m = 0;
            this.k1 = 0;
            this.k2 = 0;
            this.k3 = 0;
        }

        protected Base(int m, int k1, int k2, int k3) {
            this.q = null;
            this.m = m;
            this.k1 = k1;
            this.k2 = k2;
            this.k3 = k3;
        }

        @Override
        public CurveParams3 getField() {
            return q != null ? StringDecryptor8.curveParams(q) : binaryField(m, k1, k2, k3);
        }
    }

    public abstract static class Provider extends Prime {
        protected Provider(BigInteger q) {
            super(q);
        }
    }

    public abstract static class Params extends Prime {
        protected Params(BigInteger q) {
            super(q);
        }
    }

    public abstract static class KeyFactory extends Prime {
        protected KeyFactory(BigInteger q) {
            super(q);
        }
    }

    public abstract static class FieldBase extends Prime {
        protected FieldBase(BigInteger q) {
            super(q);
        }
    }

    public abstract static class Factory extends Prime {
        protected Factory(BigInteger q) {
            super(q);
        }
    }

    public abstract static class Generator extends Prime {
        protected Generator(BigInteger q) {
            super(q);
        }
    }

    public abstract static class Source extends Prime {
        protected Source(BigInteger q) {
            super(q);
        }
    }

    public abstract static class Binary extends BinaryBase {
        protected Binary(int m, int k1, int k2, int k3) {
            super(m, k1, k2, k3);
        }
    }

    public abstract static class Curve extends BinaryBase {
        protected Curve(int m, int k1, int k2, int k3) {
            super(m, k1, k2, k3);
        }
    }

    public abstract static class BinaryCurve extends BinaryBase {
        protected BinaryCurve(int m, int k1, int k2, int k3) {
            super(m, k1, k2, k3);
        }
    }

    /**
     * A curve y^2 + xy = x^3 + ax^2 + b over GF(2^m) given by its parameters (X9.62), in affine
     * coordinates; the named curves extend it with their own arithmetic.
     */
    public static class BinaryField extends BinaryBase {
        protected BinaryField(int m, int k1, int k2, int k3) {
            super(m, k1, k2, k3);
        }

        public BinaryField(int m, int k1, int k2, int k3, BigInteger a, BigInteger b, BigInteger order,
                BigInteger cofactor) {
            super(m, k1, k2, k3);
            this.coefficientA = fromBigInteger(a);
            this.coefficientB = fromBigInteger(b);
            this.order = order;
            this.cofactor = cofactor;
        }

        public BinaryField(int m, int k, BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor) {
            this(m, k, 0, 0, a, b, order, cofactor);
        }

        /** x^m + x^k3 + x^k2 + x^k1 + 1 as bits of a BigInteger. */
        private BigInteger reductionPolynomial() {
            BigInteger r = BigInteger.ONE.setBit(m).setBit(k1);
            if (k2 != 0) {
                r = r.setBit(k2).setBit(k3);
            }
            return r;
        }

        @Override
        public KeyPair2 getInfinity() {
            return new AffinePoint(this, null, null);
        }

        @Override
        public KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y) {
            return new AffinePoint(this, x, y);
        }

        @Override
        public AsnPublicKey fromBigInteger(BigInteger value) {
            return new GfElement(m, reductionPolynomial(), value);
        }

        @Override
        public int getFieldSize() {
            return m;
        }

        @Override
        public boolean supportsCoordinateSystem(int coord) {
            return coord == COORD_AFFINE;
        }

        @Override
        public Context2 cloneCurve() {
            return new BinaryField(m, k1, k2, k3, coefficientA.toBigInteger(), coefficientB.toBigInteger(), order,
                    cofactor);
        }

        /** An element of GF(2^m): a polynomial over GF(2) held as the bits of a BigInteger. */
        static final class GfElement extends AsnPublicKey.BinaryElement {
            private final int m;
            private final BigInteger poly;
            private final BigInteger x;

            GfElement(int m, BigInteger poly, BigInteger x) {
                this.m = m;
                this.poly = poly;
                this.x = x;
            }

            private GfElement of(BigInteger value) {
                return new GfElement(m, poly, value);
            }

            @Override
            public BigInteger toBigInteger() {
                return x;
            }

            @Override
            public int getFieldSize() {
                return m;
            }

            @Override
            public AsnPublicKey add(AsnPublicKey other) {
                return of(x.xor(other.toBigInteger()));
            }

            @Override
            public AsnPublicKey addOne() {
                return of(x.flipBit(0));
            }

            @Override
            public AsnPublicKey subtract(AsnPublicKey other) {
                return add(other);
            }

            @Override
            public AsnPublicKey negate() {
                return this;
            }

            @Override
            public AsnPublicKey multiply(AsnPublicKey other) {
                BigInteger a = x;
                BigInteger b = other.toBigInteger();
                BigInteger r = BigInteger.ZERO;
                for (int i = b.bitLength() - 1; i >= 0; --i) {
                    r = r.shiftLeft(1);
                    if (r.testBit(m)) {
                        r = r.xor(poly);
                    }
                    if (b.testBit(i)) {
                        r = r.xor(a);
                    }
                }
                return of(r);
            }

            /** x^(2^m - 2), the inverse in GF(2^m). */
            @Override
            public AsnPublicKey invert() {
                if (x.signum() == 0) {
                    throw new IllegalStateException();
                }
                AsnPublicKey r = of(BigInteger.ONE);
                AsnPublicKey p = square();
                for (int i = 1; i < m; ++i) {
                    r = r.multiply(p);
                    p = p.square();
                }
                return r;
            }

            /** x^(2^(m-1)). */
            @Override
            public AsnPublicKey sqrt() {
                return squarePow(m - 1);
            }

            @Override
            public boolean equals(Object other) {
                return other instanceof GfElement && m == ((GfElement) other).m && poly.equals(((GfElement) other).poly)
                        && x.equals(((GfElement) other).x);
            }

            @Override
            public int hashCode() {
                return poly.hashCode() ^ x.hashCode();
            }
        }

        /** A point of the curve in affine coordinates; the point at infinity has no x and y. */
        static final class AffinePoint extends KeyPair2.Binary {
            AffinePoint(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
                super(curve, x, y);
            }

            @Override
            public KeyPair2 add(KeyPair2 other) {
                if (isInfinity()) {
                    return other;
                }
                if (other.isInfinity()) {
                    return this;
                }
                AsnPublicKey x2 = other.getXCoord();
                AsnPublicKey y2 = other.getYCoord();
                AsnPublicKey dx = x.add(x2);
                AsnPublicKey dy = y.add(y2);
                if (dx.isZero()) {
                    return dy.isZero() ? twice() : curve.getInfinity();
                }
                AsnPublicKey lambda = dy.divide(dx);
                AsnPublicKey x3 = lambda.square().add(lambda).add(dx).add(curve.getA());
                AsnPublicKey y3 = lambda.multiply(x.add(x3)).add(x3).add(y);
                return new AffinePoint(curve, x3, y3);
            }

            @Override
            public KeyPair2 twice() {
                if (isInfinity()) {
                    return this;
                }
                if (x.isZero()) {
                    return curve.getInfinity();
                }
                AsnPublicKey lambda = x.add(y.divide(x));
                AsnPublicKey x3 = lambda.square().add(lambda).add(curve.getA());
                AsnPublicKey y3 = x.square().add(lambda.addOne().multiply(x3));
                return new AffinePoint(curve, x3, y3);
            }

            @Override
            public KeyPair2 negate() {
                if (isInfinity()) {
                    return this;
                }
                return new AffinePoint(curve, x, x.add(y));
            }
        }
    }

    /** A curve y^2 = x^3 + ax + b over GF(q) given by its parameters (X9.62), in affine coordinates. */
    public static final class PrimeField extends Prime {
        public PrimeField(BigInteger q, BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor) {
            super(q);
            this.coefficientA = fromBigInteger(a);
            this.coefficientB = fromBigInteger(b);
            this.order = order;
            this.cofactor = cofactor;
        }

        @Override
        public KeyPair2 getInfinity() {
            return new AffinePoint(this, null, null);
        }

        @Override
        public KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y) {
            return new AffinePoint(this, x, y);
        }

        @Override
        public AsnPublicKey fromBigInteger(BigInteger value) {
            return new GfElement(q, value.mod(q));
        }

        @Override
        public int getFieldSize() {
            return q.bitLength();
        }

        @Override
        public boolean supportsCoordinateSystem(int coord) {
            return coord == COORD_AFFINE;
        }

        @Override
        public Context2 cloneCurve() {
            return new PrimeField(q, coefficientA.toBigInteger(), coefficientB.toBigInteger(), order, cofactor);
        }

        /** An element of GF(q), a residue modulo q. */
        static final class GfElement extends AsnPublicKey.PrimeElement {
            private final BigInteger q;
            private final BigInteger x;

            GfElement(BigInteger q, BigInteger x) {
                this.q = q;
                this.x = x;
            }

            private GfElement of(BigInteger value) {
                return new GfElement(q, value.mod(q));
            }

            @Override
            public BigInteger toBigInteger() {
                return x;
            }

            @Override
            public int getFieldSize() {
                return q.bitLength();
            }

            @Override
            public AsnPublicKey add(AsnPublicKey other) {
                return of(x.add(other.toBigInteger()));
            }

            @Override
            public AsnPublicKey addOne() {
                return of(x.add(BigInteger.ONE));
            }

            @Override
            public AsnPublicKey subtract(AsnPublicKey other) {
                return of(x.subtract(other.toBigInteger()));
            }

            @Override
            public AsnPublicKey negate() {
                return of(x.negate());
            }

            @Override
            public AsnPublicKey multiply(AsnPublicKey other) {
                return of(x.multiply(other.toBigInteger()));
            }

            @Override
            public AsnPublicKey invert() {
                return of(x.modInverse(q));
            }

            /** A square root (Tonelli-Shanks), or null if x is not a square. */
            @Override
            public AsnPublicKey sqrt() {
                if (x.signum() == 0 || x.equals(BigInteger.ONE)) {
                    return this;
                }
                BigInteger qMinusOne = q.subtract(BigInteger.ONE);
                if (!x.modPow(qMinusOne.shiftRight(1), q).equals(BigInteger.ONE)) {
                    return null;
                }
                int s = qMinusOne.getLowestSetBit();
                BigInteger t = qMinusOne.shiftRight(s);
                BigInteger z = BigInteger.valueOf(2);
                while (z.modPow(qMinusOne.shiftRight(1), q).equals(BigInteger.ONE)) {
                    z = z.add(BigInteger.ONE);
                }
                BigInteger c = z.modPow(t, q);
                BigInteger r = x.modPow(t.add(BigInteger.ONE).shiftRight(1), q);
                BigInteger u = x.modPow(t, q);
                int m = s;
                while (!u.equals(BigInteger.ONE)) {
                    int i = 0;
                    BigInteger u2 = u;
                    while (!u2.equals(BigInteger.ONE)) {
                        u2 = u2.multiply(u2).mod(q);
                        ++i;
                    }
                    BigInteger b = c.modPow(BigInteger.ONE.shiftLeft(m - i - 1), q);
                    r = r.multiply(b).mod(q);
                    c = b.multiply(b).mod(q);
                    u = u.multiply(c).mod(q);
                    m = i;
                }
                return of(r);
            }

            @Override
            public boolean equals(Object other) {
                return other instanceof GfElement && q.equals(((GfElement) other).q) && x.equals(((GfElement) other).x);
            }

            @Override
            public int hashCode() {
                return q.hashCode() ^ x.hashCode();
            }
        }

        /** A point of the curve in affine coordinates; the point at infinity has no x and y. */
        static final class AffinePoint extends KeyPair2.PrimeFieldPoint {
            AffinePoint(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
                super(curve, x, y);
            }

            @Override
            public KeyPair2 add(KeyPair2 other) {
                if (isInfinity()) {
                    return other;
                }
                if (other.isInfinity()) {
                    return this;
                }
                AsnPublicKey x2 = other.getXCoord();
                AsnPublicKey y2 = other.getYCoord();
                AsnPublicKey dx = x2.subtract(x);
                AsnPublicKey dy = y2.subtract(y);
                if (dx.isZero()) {
                    return dy.isZero() ? twice() : curve.getInfinity();
                }
                AsnPublicKey lambda = dy.divide(dx);
                AsnPublicKey x3 = lambda.square().subtract(x).subtract(x2);
                AsnPublicKey y3 = lambda.multiply(x.subtract(x3)).subtract(y);
                return new AffinePoint(curve, x3, y3);
            }

            @Override
            public KeyPair2 twice() {
                if (isInfinity()) {
                    return this;
                }
                if (y.isZero()) {
                    return curve.getInfinity();
                }
                AsnPublicKey xx = x.square();
                AsnPublicKey lambda = xx.add(xx).add(xx).add(curve.getA()).divide(y.add(y));
                AsnPublicKey x3 = lambda.square().subtract(x.add(x));
                AsnPublicKey y3 = lambda.multiply(x.subtract(x3)).subtract(y);
                return new AffinePoint(curve, x3, y3);
            }

            @Override
            public KeyPair2 negate() {
                if (isInfinity()) {
                    return this;
                }
                return new AffinePoint(curve, x, y.negate());
            }
        }
    }

    public abstract static class Builder extends BinaryBase {
        protected Builder(int m, int k1, int k2, int k3) {
            super(m, k1, k2, k3);
        }
    }
}

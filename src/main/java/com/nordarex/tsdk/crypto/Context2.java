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

    public abstract static class BinaryField extends BinaryBase {
        protected BinaryField(int m, int k1, int k2, int k3) {
            super(m, k1, k2, k3);
        }
    }

    public abstract static class Builder extends BinaryBase {
        protected Builder(int m, int k1, int k2, int k3) {
            super(m, k1, k2, k3);
        }
    }
}

package com.nordarex.tsdk.crypto;

/**
 * A point of an elliptic curve ({@link Context2}) in the curve's coordinate system: x, y and
 * the z coordinates (none for affine ones). The point at infinity has no x and y.
 */
public abstract class KeyPair2 {
    protected final Context2 curve;
    protected final AsnPublicKey x;
    protected final AsnPublicKey y;
    protected final AsnPublicKey[] zs;

    /** What {@link Context2#putTransform} keeps for this point, by name. */
    final java.util.Map<String, Payload> transforms = new java.util.HashMap<>();

    protected KeyPair2(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
        this(curve, x, y, initialZs(curve));
    }

    protected KeyPair2(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.zs = zs;
    }

    /** The z coordinates a new point starts with in the curve's coordinate system. */
    protected static AsnPublicKey[] initialZs(Context2 curve) {
        int coord = curve == null ? Context2.COORD_AFFINE : curve.getCoordinateSystem();
        switch (coord) {
            case Context2.COORD_AFFINE:
            case Context2.COORD_LAMBDA_AFFINE:
                return new AsnPublicKey[0];
            case Context2.COORD_JACOBIAN_MODIFIED: {
                AsnPublicKey one = curve.fromBigInteger(java.math.BigInteger.ONE);
                return new AsnPublicKey[]{one, curve.getA()};
            }
            default:
                return new AsnPublicKey[]{curve.fromBigInteger(java.math.BigInteger.ONE)};
        }
    }

    public abstract KeyPair2 add(KeyPair2 other);

    public abstract KeyPair2 twice();

    public abstract KeyPair2 negate();

    public KeyPair2 subtract(KeyPair2 other) {
        return other.isInfinity() ? this : add(other.negate());
    }

    public Context2 getCurve() {
        return curve;
    }

    public Context2 getContext() {
        return curve;
    }

    public int getCurveCoordinateSystem() {
        return curve == null ? Context2.COORD_AFFINE : curve.getCoordinateSystem();
    }

    public boolean isInfinity() {
        return x == null || y == null || (zs.length > 0 && zs[0].isZero());
    }

    /**
     * The SDK's check that args[0] is a valid point of its curve, a hidden method table entry; it is not
     * decoded here.
     */
    public static Object checkValid(Object[] args, int a, int b, int c) {
        throw new UnsupportedOperationException();
    }

    public AsnPublicKey getXCoord() {
        return x;
    }

    public AsnPublicKey getYCoord() {
        return y;
    }

    public AsnPublicKey getRawXCoord() {
        return x;
    }

    public AsnPublicKey getRawYCoord() {
        return y;
    }

    public AsnPublicKey getZCoord(int index) {
        return index < 0 || index >= zs.length ? null : zs[index];
    }

    public AsnPublicKey getRawX() {
        return x;
    }

    public AsnPublicKey getRawY() {
        return y;
    }

    public AsnPublicKey getZ(int index) {
        return getZCoord(index);
    }

    /** The affine x of a normalized point. */
    public AsnPublicKey getAffineXCoord() {
        checkNormalized();
        return getXCoord();
    }

    public AsnPublicKey getAffineYCoord() {
        checkNormalized();
        return getYCoord();
    }

    private void checkNormalized() {
        if (!isNormalized()) {
            throw new IllegalStateException("point not in normal form");
        }
    }

    public boolean isNormalized() {
        int coord = getCurveCoordinateSystem();
        return coord == Context2.COORD_AFFINE || coord == Context2.COORD_LAMBDA_AFFINE || isInfinity()
                || zs[0].isOne();
    }

    /** The same point with z = 1 (affine x and y). */
    public KeyPair2 normalize() {
        if (isInfinity()) {
            return this;
        }
        switch (getCurveCoordinateSystem()) {
            case Context2.COORD_AFFINE:
            case Context2.COORD_LAMBDA_AFFINE:
                return this;
            default: {
                AsnPublicKey z = zs[0];
                if (z.isOne()) {
                    return this;
                }
                AsnPublicKey zInv = z.invert();
                switch (getCurveCoordinateSystem()) {
                    case Context2.COORD_HOMOGENEOUS:
                    case Context2.COORD_LAMBDA_PROJECTIVE:
                        return curve.createPoint(x.multiply(zInv), y.multiply(zInv));
                    case Context2.COORD_JACOBIAN:
                    case Context2.COORD_JACOBIAN_CHUDNOVSKY:
                    case Context2.COORD_JACOBIAN_MODIFIED: {
                        AsnPublicKey zInv2 = zInv.square();
                        return curve.createPoint(x.multiply(zInv2), y.multiply(zInv2.multiply(zInv)));
                    }
                    default:
                        throw new IllegalStateException("unsupported coordinate system");
                }
            }
        }
    }

    /**
     * The point as X9.62 octets: a single 0 for the point at infinity, else 4, x and y, or
     * (compressed) 2 or 3 by the y bit, and x.
     */
    public byte[] getEncoded(boolean compressed) {
        if (isInfinity()) {
            return new byte[1];
        }
        KeyPair2 p = normalize();
        AsnPublicKey px = p.getXCoord();
        AsnPublicKey py = p.getYCoord();
        byte[] xBytes = px.getEncoded();
        if (compressed) {
            // the y bit: of y on a prime-field curve, of y/x on a binary one
            boolean yTilde = px instanceof AsnPublicKey.BinaryElement
                    ? !px.isZero() && py.divide(px).testBitZero() : py.testBitZero();
            byte[] out = new byte[xBytes.length + 1];
            out[0] = (byte) (yTilde ? 0x03 : 0x02);
            System.arraycopy(xBytes, 0, out, 1, xBytes.length);
            return out;
        }
        byte[] yBytes = py.getEncoded();
        byte[] out = new byte[xBytes.length + yBytes.length + 1];
        out[0] = 0x04;
        System.arraycopy(xBytes, 0, out, 1, xBytes.length);
        System.arraycopy(yBytes, 0, out, 1 + xBytes.length, yBytes.length);
        return out;
    }

    /** This point added to itself 2^e times. */
    public KeyPair2 timesPow2(int e) {
        if (e < 0) {
            throw new IllegalArgumentException("'e' cannot be negative");
        }
        KeyPair2 p = this;
        while (--e >= 0) {
            p = p.twice();
        }
        return p;
    }

    public KeyPair2 twicePlus(KeyPair2 other) {
        return twice().add(other);
    }

    /** k times this point (double-and-add over the bits of k; negative k negates). */
    public KeyPair2 multiply(java.math.BigInteger k) {
        int sign = k.signum();
        if (sign == 0 || isInfinity()) {
            return curve.getInfinity();
        }
        java.math.BigInteger e = k.abs();
        KeyPair2 r = curve.getInfinity();
        for (int i = e.bitLength() - 1; i >= 0; --i) {
            r = r.twice();
            if (e.testBit(i)) {
                r = r.add(this);
            }
        }
        return sign > 0 ? r : r.negate();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KeyPair2)) {
            return false;
        }
        KeyPair2 p = (KeyPair2) other;
        if (isInfinity() || p.isInfinity()) {
            return isInfinity() && p.isInfinity();
        }
        KeyPair2 a = normalize();
        KeyPair2 b = p.normalize();
        return a.x.toBigInteger().equals(b.x.toBigInteger()) && a.y.toBigInteger().equals(b.y.toBigInteger());
    }

    @Override
    public int hashCode() {
        if (isInfinity()) {
            return 0;
        }
        KeyPair2 p = normalize();
        return p.x.toBigInteger().hashCode() * 31 + p.y.toBigInteger().hashCode();
    }

    /** A point whose curve gives the arithmetic in its subclass. */
    public abstract static class Base extends KeyPair2 {
        protected Base(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
            super(curve, x, y);
        }

        protected Base(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
            super(curve, x, y, zs);
        }
    }

    /** A point of a prime-field curve. */
    public abstract static class PrimeFieldPoint extends KeyPair2 {
        protected PrimeFieldPoint(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
            super(curve, x, y);
        }

        protected PrimeFieldPoint(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
            super(curve, x, y, zs);
        }
    }

    public abstract static class FieldPoint extends PrimeFieldPoint {
        protected FieldPoint(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
            super(curve, x, y);
        }

        protected FieldPoint(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
            super(curve, x, y, zs);
        }
    }

    public abstract static class Expr extends PrimeFieldPoint {
        protected Expr(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
            super(curve, x, y);
        }

        protected Expr(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
            super(curve, x, y, zs);
        }
    }

    /** A point of a binary-field curve. */
    public abstract static class Binary extends KeyPair2 {
        protected Binary(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
            super(curve, x, y);
        }

        protected Binary(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
            super(curve, x, y, zs);
        }
    }

    public abstract static class BinaryPoint extends Binary {
        protected BinaryPoint(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
            super(curve, x, y);
        }

        protected BinaryPoint(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
            super(curve, x, y, zs);
        }
    }
}

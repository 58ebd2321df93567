package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.custom.sec.SecT113FieldElement;

/** An element of GF(2^113), the field of the sect113 curves; Bouncy Castle's SecT113FieldElement does the arithmetic. */
public final class Gf2113Element extends AsnPublicKey.BinaryElement {
    private final ECFieldElement value;

    public Gf2113Element(BigInteger x) {
        this(new SecT113FieldElement(x));
    }

    private Gf2113Element(ECFieldElement value) {
        this.value = value;
    }

    private static ECFieldElement of(AsnPublicKey element) {
        return ((Gf2113Element) element).value;
    }

    @Override public BigInteger toBigInteger() { return value.toBigInteger(); }
    @Override public int getFieldSize() { return 113; }
    @Override public AsnPublicKey add(AsnPublicKey other) { return new Gf2113Element(value.add(of(other))); }
    @Override public AsnPublicKey addOne() { return new Gf2113Element(value.addOne()); }
    @Override public AsnPublicKey subtract(AsnPublicKey other) { return add(other); }
    @Override public AsnPublicKey negate() { return this; }
    @Override public AsnPublicKey multiply(AsnPublicKey other) { return new Gf2113Element(value.multiply(of(other))); }
    @Override public AsnPublicKey square() { return new Gf2113Element(value.square()); }
    @Override public AsnPublicKey squarePow(int pow) { return new Gf2113Element(value.squarePow(pow)); }
    @Override public AsnPublicKey invert() { return new Gf2113Element(value.invert()); }
    @Override public AsnPublicKey sqrt() { return new Gf2113Element(value.sqrt()); }
    @Override public boolean isOne() { return value.isOne(); }
    @Override public boolean isZero() { return value.isZero(); }
    @Override public boolean testBitZero() { return value.testBitZero(); }

    @Override
    public boolean equals(Object other) {
        return other instanceof Gf2113Element && value.equals(((Gf2113Element) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}

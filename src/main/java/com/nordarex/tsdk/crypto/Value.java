package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/** A curve field element; the nested bases are the prime and binary (F2m) field kinds. */
public abstract class Value {

    public abstract int getFieldSize();

    public abstract BigInteger toBigInteger();

    public abstract Value add(Value other);

    public abstract Value addOne();

    public abstract Value subtract(Value other);

    public abstract Value multiply(Value other);

    public abstract Value divide(Value other);

    public abstract Value negate();

    public abstract Value square();

    public abstract Value invert();

    public abstract Value sqrt();

    public abstract boolean isOne();

    public abstract boolean isZero();

    public abstract boolean testBitZero();

    public Value multiplyPlusProduct(Value b, Value x, Value y) {
        return multiply(b).add(x.multiply(y));
    }

    public Value multiplyMinusProduct(Value b, Value x, Value y) {
        return multiply(b).subtract(x.multiply(y));
    }

    public Value squarePlusProduct(Value x, Value y) {
        return square().add(x.multiply(y));
    }

    public Value squarePow(int pow) {
        Value r = this;
        for (int i = 0; i < pow; ++i) {
            r = r.square();
        }
        return r;
    }

    /** Binary fields: whether {@link #trace()} has a shortcut. */
    public boolean hasFastTrace() {
        return false;
    }

    /** Binary fields: Tr(x) = x + x^2 + x^4 + ... + x^(2^(m-1)), which is 0 or 1. */
    public int trace() {
        int m = getFieldSize();
        Value t = this;
        Value sum = this;
        for (int i = 1; i < m; ++i) {
            t = t.square();
            sum = sum.add(t);
        }
        if (sum.isZero()) {
            return 0;
        }
        if (sum.isOne()) {
            return 1;
        }
        throw new IllegalStateException("trace is neither 0 nor 1");
    }

    /** Binary fields of odd degree m: x + x^4 + x^16 + ... + x^(4^((m-1)/2)). */
    public Value halfTrace() {
        int m = getFieldSize();
        if ((m & 1) == 0) {
            throw new IllegalStateException("half-trace needs an odd field degree");
        }
        Value t = this;
        Value sum = this;
        for (int i = 1; i <= (m - 1) >> 1; ++i) {
            t = t.square().square();
            sum = sum.add(t);
        }
        return sum;
    }

    public abstract static class Base extends Value {
    }

    public abstract static class Modular extends Value {
    }

    public abstract static class Binary extends Value {
    }

    public abstract static class BinaryValue extends Value {
    }

    public abstract static class Element extends Value {
    }
}

/*
 * Wraps a BigInteger together with a HashPair passed to the AbstractValue parent. Equality,
 * hashing and reading the value all run through one static dispatch method, which picks a helper
 * from an arithmetic mix of two constants and the caller's identity hash. Two wrappers are equal
 * only when both values are equal and the parent's equals also agrees. The hash joins the value's
 * hash and the parent's hash. Every call also rewrites the two static counters, which all
 * instances share.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

public final class BigIntegerWrapper extends AbstractValue {
    /**
     * Static step counters shared by every instance; each dispatch path rewrites them with no
     * locking.
     */
    private static int flowCounter = 0;
    private static int flowToggle = 1;
    /**
     * The wrapped number; getValue and the value branch of dispatch return this reference itself.
     */
    private BigInteger value;

    // Routes to the equality, hash or value implementation by the mixed selector.
    public static Object dispatch(Object[] values, int action, int setup, int key) {
        int notAction = ~action;
        int notSetup = ~setup;
        Object result;
        // The selector yields 1 for hashPart, 2 for the value read and anything else for
        // equalsPart; each caller passes a fixed action/setup pair for the helper it wants.
        switch (action * -947 + setup * 949 + (~(notSetup | key) | notAction) * -948
                + ~(~key | (notAction | notSetup)) * -948 + (action | notSetup) * 948) {
            default:
                result = equalsPart(values);
                break;
            case 1:
                result = hashPart(values);
                break;
            case 2:
                BigIntegerWrapper wrapper = (BigIntegerWrapper) values[0];
                int counter = flowCounter;
                int mix = (counter & 43) + (counter | 43);
                flowToggle = mix % 128;
                int checkJ = mix % 2;
                // Returns the stored field as it is; equalsPart relies on this branch to read the
                // other wrapper's value.
                result = wrapper.value;
                int modK = (counter ^ 121) + ((counter & 121) << 1);
                flowToggle = modK % 128;
                int checkK = modK % 2;
                break;
        }
        return result;
    }
    /**
     * Expects values[0] to be the wrapper whose hash is wanted; the result is boxed as an Integer
     * for hashCode to unbox.
     */
    private static Object hashPart(Object[] values) {
        BigIntegerWrapper wrapper = (BigIntegerWrapper) values[0];
        int counter = flowCounter;
        int index = counter & 31;
        int value = counter | 31;
        int sum = (index ^ value) + ((value & index) << 1);
        flowToggle = sum % 128;
        if (!(sum % 2 == 0)) {
            int leftHash = wrapper.value.hashCode();
            int rightHash = wrapper.superHashCode();
            // (a|b) & ~(a&b) is a XOR b, so the hash is the value hash XOR the parent hash; e.g. 6
            // and 3 give 7 & ~2 = 5.
            return (rightHash | leftHash) & ~(leftHash & rightHash);
        } else {
            wrapper.value.hashCode();
            wrapper.superHashCode();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }
    /**
     * Expects values[0] to be the receiver and values[1] the object compared; the result is boxed
     * as a Boolean.
     */
    private static Object equalsPart(Object[] values) {
        BigIntegerWrapper o = (BigIntegerWrapper) values[0];
        Boolean result = true;
        Object obj = values[1];
        int counter = flowCounter;
        int index = counter ^ 43;
        int mixed = ((counter & 43 | index) << 1) - index;
        int moduloJ = mixed % 128;
        flowToggle = moduloJ;
        int checkJ = mixed % 2;
        // A null or any non-wrapper argument fails instanceof, so the result is false before any
        // value is read.
        if (!(obj instanceof BigIntegerWrapper)) {
            int first = (moduloJ ^ 31) + ((moduloJ & 31) << 1);
            flowCounter = first % 128;
            int val0 = first % 2;
            int second = (moduloJ & 117) + (moduloJ | 117);
            flowCounter = second % 128;
            int res1 = second % 2;
            return false;
        }
        BigIntegerWrapper wrapper = (BigIntegerWrapper) obj;
        // Reads the other wrapper's value through dispatch's value branch, then compares it with
        // this wrapper's value using BigInteger.equals.
        if (((BigInteger) dispatch(new Object[]{wrapper}, -500153957, 500153959, System.identityHashCode(wrapper)))
                .equals(o.value)) {
            int mod = flowCounter + 88 - 0 - 1;
            flowToggle = mod % 128;
            int check3 = mod % 2;
            // Equal numbers are not enough; the parent's equals must also accept the other object.
            if (o.superEquals(obj)) {
                int temp0 = flowCounter;
                int part1 = temp0 & 27;
                int res2 = part1 - ~(temp0 ^ 27 | part1) - 1;
                flowToggle = res2 % 128;
                int checkRes = res2 % 2;
                int condition = temp0 ^ 55;
                int expr = -(-((temp0 & 55) << 1));
                int mix = ((condition | expr) << 1) - (expr ^ condition);
                flowToggle = mix % 128;
                if (mix % 2 == 0) {
                    try {
                        int quotient = 43 / 0;
                        return result;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // Reached only when both the values and the parent comparison match, so this
                // returns true.
                return result;
            }
        }
        int temp1 = flowCounter;
        int last = (temp1 & ~5 | ~temp1 & 5) + ((temp1 & 5) << 1);
        flowToggle = last % 128;
        int checkLast = last % 2;
        // Reached when the values differ or the parent comparison fails.
        return Boolean.FALSE;
    }
    @Override
    public final boolean equals(Object obj) {
        // Passes the receiver and argument in that order, matching how equalsPart reads values[0]
        // and values[1].
        Object result = dispatch(new Object[]{this, obj}, 1005686405, -1005686405, System.identityHashCode(this));
        return ((Boolean) result).booleanValue();
    }

    @Override
    public final int hashCode() {
        // The Integer cast matches the boxed int that hashPart returns.
        Object result = dispatch(new Object[]{this}, 1440434355, -1440434354, System.identityHashCode(this));
        return ((Integer) result).intValue();
    }

    private BigInteger getValue() {
        // Uses the same constants as the value lookup inside equalsPart, so both reach the value
        // branch.
        Object result = dispatch(new Object[]{this}, -500153957, 500153959, System.identityHashCode(this));
        return (BigInteger) result;
    }

    /**
     * The pair goes to the parent, whose equals and hashCode feed into this class's results.
     */
    public BigIntegerWrapper(BigInteger value, HashPair pair) {
        super(pair);
        this.value = value;
    }

    /**
     * Exposes the parent's hashCode to the static helper, which cannot call super itself.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Exposes the parent's equals to the static equalsPart for the same reason.
     */
    private boolean superEquals(Object other) {
        return super.equals(other);
    }
}

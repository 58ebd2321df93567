/*
 * Holds an immutable int stamp, and each construction passes that stamp to StatusLabel.dispatch.
 * getStamp goes through dispatch to readStamp, which returns the stamp after a comparison built
 * from the object's identity hash.
 */
package com.nordarex.tsdk.crypto;

import java.io.Serializable;

public final class StampedValue implements Serializable {
    private final int stamp;

    public static Object dispatch(Object[] args, int first, int second, int hash) {
        return readStamp(args);
    }

    public StampedValue(int stamp) {
        this.stamp = stamp;
        StatusLabel statusLabel = StatusLabel.INSTANCE;
        StatusLabel.dispatch(new Object[]{stamp}, -1617253951, 1617253951, stamp);
    }

    // Returns the stamp once the identity-hash predicate holds
    private static Object readStamp(Object[] args) {
        int fallback = 0;
        StampedValue value = (StampedValue) args[0];
        int hash = System.identityHashCode(value);
        int hashCopy = hash & ~0;
        int notHash = ~hash;
        // mixed simplifies to ~hash, and the operands masked with 0x0b1dafb0 and its complement
        // are a plain XOR and OR. So firstProduct is 495 * (~hash | 0x0b1dafb0), and firstLow plus
        // firstHigh adds 0xde0ba8c9 to it.
        int mixed = (hashCopy | notHash) & (~(hashCopy & ~0) & (hashCopy | 0xffffffff));
        int mixedXor = ~mixed & 0xb1dafb0 | 0xf4e2504f & mixed;
        int mixedAnd = mixed & 0xb1dafb0;
        int firstProduct = -(-((mixedAnd & mixedXor | mixedXor ^ mixedAnd) * 495));
        int firstLow = 0xde0ba8c9 & firstProduct;
        int firstHigh = -(-(firstProduct ^ 0xde0ba8c9 | firstLow));
        int notHashCopy = hash & 0 | notHash & ~0;
        int notHashAnd = notHashCopy & 0xb1dafb0;
        int notHashOr = (notHashCopy | 0xb1dafb0) & ~notHashAnd | notHashAnd;
        int notHashOrCopy = notHashOr & ~0;
        // notHashMixed is hash & ~0x0b1dafb0, the bitwise complement of the first operand. Since
        // 0x031cab10 lies inside 0x0b1dafb0, the two products add up to 495 * (0x031cab10 - 1).
        int notHashMixed = (~notHashOr | notHashOrCopy) & ~notHashOrCopy;
        int secondXor = ~notHashMixed & 0x31cab10 | 0xfce354ef & notHashMixed;
        int secondAnd = notHashMixed & 0x31cab10;
        int secondProduct = (secondAnd & secondXor | secondXor ^ secondAnd) * 495;
        int leftSum = (firstLow & firstHigh) + (firstHigh | firstLow)
                - ~-((secondProduct | 0xffffffff) & ~(secondProduct & ~0)) - 1;
        // left is therefore the same for every hash: -495293750 in int arithmetic.
        int left = ((leftSum | 0xffffffff) << 1) - ~leftSum;
        int hashAgain = System.identityHashCode(value);
        int notHashAgain = ~hashAgain;
        int third = 0x67c58b01 & notHashAgain | 0x983a74fe & hashAgain | 0x67c58b01 & hashAgain;
        int thirdCopy = third & ~0;
        int thirdMixed = (~third | thirdCopy) & (~(thirdCopy & ~0) & (thirdCopy | 0xffffffff));
        int thirdAnd = 0x180064dc & thirdMixed;
        int thirdProduct = ((thirdMixed | 0x180064dc) & ~thirdAnd | thirdAnd) * 576;
        int thirdSum = (~thirdProduct & 0xbf89f01b | 0x40760fe4 & thirdProduct)
                + ((thirdProduct & 0xbf89f01b) << 1);
        int hashAgainCopy = hashAgain & ~0;
        int fourth = (hashAgainCopy | notHashAgain) & ~hashAgainCopy;
        int fourthAnd = 0x67c58b01 & fourth;
        int fourthOr = (fourth | 0x67c58b01) & ~fourthAnd;
        int fourthMixed = fourthOr & fourthAnd | fourthOr ^ fourthAnd;
        int fifth = fourthMixed & 0x1bc067dd | fourthMixed ^ 0x1bc067dd;
        int fifthCopy = fifth & ~0;
        int fifthMixed = (~fifth | fifthCopy) & ~fifthCopy;
        int fifthProduct = -(-((fifthMixed & 0x3c00301 | 0x3c00301 ^ fifthMixed) * 576));
        // The right side also collapses to a constant. 0x180064dc is exactly the part of
        // 0x1bc067dd outside 0x67c58b01, and 0x03c00301 lies inside 0x67c58b01. So rightSum is 576
        // * (~0x67c58b01 + 0x03c00301) + 0xbf89f01b.
        int rightSum = (thirdSum & fifthProduct) + (fifthProduct | thirdSum);
        int rightAnd = rightSum & 0xe2ef00;
        int rightOr = 0xe2ef00 | rightSum;
        // The right operand is rightSum + 0xe2ef00, which is -1275405093. So passed is 1 for any
        // identity hash, and the stamp is returned.
        int passed = left > (rightAnd ^ rightOr) + ((rightOr & rightAnd) << 1) ? 1 : fallback;
        int stamp = value.stamp;
        if (passed != 0) {
            return stamp;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final int getStamp() {
        return ((Integer) dispatch(new Object[]{this}, 22677840, -22677840, System.identityHashCode(this))).intValue();
    }
}

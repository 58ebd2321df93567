/*
 * Pairs a byte array with an int tag and gives it value equality. equals and hashCode pack their
 * arguments into an Object array and call the static dispatch, which picks equalsImpl or hashImpl
 * from the sum of two keys. Both implementations read and update the static counters depthA and
 * depthB, which all instances share. Their returns are guarded by parity checks on those counters.
 */
package com.nordarex.tsdk.crypto;

public final class CipherDigest {
    private int tag;

    private byte[] digestBytes;

    public CipherDigest(byte[] digestBytes, int tag) {
        super();
        this.digestBytes = ByteArrays.copyOf(digestBytes);
        this.tag = tag;
    }

    private static int depthA;
/**
 * depthB starts at 1, and every write to it in equalsImpl stores an odd value. That keeps the
 * parity checks on the returning paths of both implementations passing.
 */
private static int depthB = 1;
    /**
     * args[0] must be a CipherDigest. While depthB is odd, rem is depthB + 79 and so even, and the
     * first branch runs; a depthB of 1 gives rem 80.
     */
    private static Object hashImpl(Object[] args) {
    CipherDigest self = (CipherDigest) args[0];
    int d1 = depthB;
    int t1 = d1 + 80;
    int rem = t1 - 1;
    depthA = rem % 128;
    int oddFlag = rem % 2;
    boolean isOdd = (oddFlag != 0);
    if (!isOdd) {
        int tag = self.tag;
        int digestVal = ByteArrays.hashOf(self.digestBytes);
        int andVal = tag & digestVal;
        int orVal = (digestVal | tag);
        int a1 = andVal | 0xFFFFFFFF;
        int a2 = andVal & ~0x00;
        int innerNot = ~a2;
        int orNot = a1 & innerNot;
        // a1 is all ones and orNot is ~andVal, so combined is (tag | h) & ~(tag & h), which is tag
        // ^ h. For example, tag 6 with hash 3 gives 5.
        int combined = orVal & orNot;
        int d2 = depthB;
        int xorVal = d2 ^ 0x29;
        int andVal2 = d2 & 0x29;
        int orVal2 = andVal2 | xorVal;
        int shifted2 = orVal2 << 1;
        int negXor = -xorVal;
        // (x & y) + (x | y) equals x + y, and orVal2 is depthB | 0x29, so sum works out to depthB
        // + 41. With depthB at 1 it is 42, which is even, so combined is returned.
        int sum = (shifted2 & negXor) + (shifted2 | negXor);
        depthA = sum % 128;
        int oddCheck = sum % 2;
        boolean isOddFlag = (oddCheck == 0);
        if (isOddFlag) {
            return combined;
        }
        throw null;
    } else {
        int tag = self.tag;
        ByteArrays.hashOf(self.digestBytes);
        throw null;
    }
}

    /**
     * args[0] is the receiver and args[1] the object it is compared with. A null or
     * non-CipherDigest args[1] skips to the final Boolean.FALSE.
     */
    private static Object equalsImpl(Object[] args) {
        boolean flag = false;
        CipherDigest self = (CipherDigest) args[0];
        Object other = args[1];
        int startVal = depthB;
        // The xor-plus-shifted-and form adds 13, so combined is depthB + 13. This is even while
        // depthB is odd; a depthB of 1 gives mod 14.
        int combined = (startVal & ~0x0D | ~startVal & 0x0D) + ((startVal & 0x0D) << 1);
        int mod = combined % 128;
        depthA = mod;
        int oddCheck = combined % 2;
        boolean isInstance = other instanceof CipherDigest;
        if (isInstance) {
            CipherDigest otherDigest = (CipherDigest) other;
            int thisTag = otherDigest.tag;
            int selfTag = self.tag;
            // Only an equal tag leads to the byte comparison. finalG is depthB + 83, which is even
            // for an odd depthB, so the comparison result is returned.
            if (thisTag == selfTag) {
                boolean compare = ByteArrays.areEqual(self.digestBytes, otherDigest.digestBytes);
                int adderB = depthB;
                int finalG = (adderB ^ 0x54) + ((adderB & 0x54) << 1) - 0 - 1;
                depthA = finalG % 128;
                if (finalG % 2 == 0) {
                    return compare;
                }
                throw null;
            }
            // This point is reached when the tags differ. e is mod + 123, which is odd because mod
            // is even, so result is !true, that is false, and depthB receives an odd value.
            int e = (mod ^ 0x7C) + ((mod & 0x7C) << 1) - 1;
            depthB = e % 128;
            boolean result = !(e % 2 != 0 ? true : flag);
            int orVal = mod | 0x0F;
            int shifted = orVal << 1;
            int negated = -(orVal & ~(mod & 0x0F));
            // orVal & ~(mod & 0x0F) equals mod ^ 15, so sum is 2(mod | 15) - (mod ^ 15), which is
            // mod + 15. With mod 14, sum is 29, which is odd, so false is returned and depthB
            // stays odd.
            int sum = ((shifted | negated) << 1) - (negated ^ shifted);
            depthB = sum % 128;
            if (sum % 2 != 0) {
                return result;
            }
            throw null;
        }
        // A non-matching type only rewrites depthA and leaves depthB unchanged.
        int final2 = (startVal & ~0x0D | ~startVal & 0x0D) + ((startVal & 0x0D) << 1);
        depthA = final2 % 128;
        int p = final2 % 2;
        int subA = startVal & 0x65;
        int subB = -(-(startVal ^ 0x65 | subA));
        int final3 = ((subA | subB) << 1) - (subA ^ subB);
        depthA = final3 % 128;
        int q = final3 % 2;
        return Boolean.FALSE;
    }

    @Override
    public int hashCode() {
        return ((Integer) dispatch(new Object[]{this}, 911926491, -911926491, System.identityHashCode(this))).intValue();
    }

    @Override
    public boolean equals(Object other) {
        return ((Boolean) dispatch(new Object[]{this, other}, 1321829064, -1321829063, System.identityHashCode(this))).booleanValue();
    }

    // Routes to an implementation chosen by the two keys
    public static Object dispatch(Object[] args, int index, int key1, int key2) {
        // The weighted mix of index, key1 and their bitwise combinations reduces to index + key1,
        // whatever key2 is. hashCode passes keys that sum to 0 and reaches hashImpl. equals passes
        // keys that sum to 1 and reaches equalsImpl.
        int either = index | key1;
        int notIndex = ~index;
        int mask = notIndex | ~key2;
        int neither = ~(key2 | either);
        if (index * 503 + key1 * 503 + either * -502 + (~(~key1 | notIndex) | ~mask | neither) * -502
                + (~(mask | key1) | neither) * 502 != 1) {
            return hashImpl(args);
        } else {
            return equalsImpl(args);
        }
    }

}

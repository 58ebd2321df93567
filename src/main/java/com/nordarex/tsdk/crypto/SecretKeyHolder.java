/*
 * Keeps an int tag and a key byte array in a serializable object, read through two getters that
 * both go through dispatch. The selector pair picks the member: getKeyBytes sums to 1 and receives
 * the result of ByteArrays.copy on the stored array, while getTag sums to 0 and receives the tag
 * boxed as an Integer. Both paths also rewrite two static counters shared by every instance.
 */
package com.nordarex.tsdk.crypto;

import java.io.Serializable;

public final class SecretKeyHolder implements Serializable {
    /**
     * Shared across all instances and threads; each getter path recomputes one from the other
     * modulo 128, so their values depend on call order across objects.
     */
    private static int branchState;
    private static int branchSeed = 1;
    private final int tag;
    /**
     * Holds whatever array reference the constructor received; it is serialized together with the
     * tag.
     */
    private final byte[] keyBytes;

    /**
     * Routes to the member selected by the first two arguments: a sum of 1 reads the key bytes,
     * anything else reads the tag.
     */
    public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
        // As in the other classes, the expression reduces to i + i2 whatever i3 is: getKeyBytes
        // gives -631291157 + 631291158 = 1, and getTag gives -1126281785 + 1126281785 = 0, which
        // takes the first branch.
        int i4 = ~i2;
        int i5 = ~i3;
        Object obj;
        if (i * -405 + i2 * 407 + (~(i4 | i3) | ~(i5 | i | i2)) * -406 + ~(i4 | i5 | i) * -406
                + (~(~i | i3) | ~(i2 | i5)) * 406 != 1) {
            SecretKeyHolder secretKeyHolder = (SecretKeyHolder) objArr[0];
            int i6 = branchState;
            int i7 = i6 & ~0x17 | ~i6 & 0x17;
            int i8 = (i6 & 0x17) << 1;
            int i9 = ((i7 | i8) << 1) - (i7 ^ i8);
            branchSeed = i9 % 128;
            int i10 = i9 % 2;
            int tag = secretKeyHolder.tag;
            int i11 = i6 | 0x6f;
            int i12 = (i11 << 1) - ~-(~(i6 & 0x6f) & i11) - 1;
            branchSeed = i12 % 128;
            int i13 = i12 % 2;
            obj = tag;
        } else {
            obj = readKeyBytes(objArr);
        }
        return obj;
    }

    private static Object readKeyBytes(Object[] objArr) {
        SecretKeyHolder secretKeyHolder = (SecretKeyHolder) objArr[0];
        int i = branchSeed;
        int i2 = (i ^ 0x29) + ((i & 0x29) << 1);
        branchState = i2 % 128;
        int i3 = i2 % 2 != 0 ? 49 : 28;
        // The stored array itself is passed to ByteArrays.copy, and the value returned to the
        // caller is the result of that call, not the field.
        byte[] bArr = secretKeyHolder.keyBytes;
        if (i3 == 28) {
            byte[] copy = ByteArrays.copy(bArr);
            int i4 = branchSeed;
            int i5 = i4 ^ 0x59;
            int i6 = -(-((i4 & 0x59) << 1));
            int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
            branchState = i7 % 128;
            int i8 = i7 % 2;
            return copy;
        }
        ByteArrays.copy(bArr);
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final byte[] getKeyBytes() {
        return (byte[]) dispatch(new Object[]{this}, -631291157, 631291158, System.identityHashCode(this));
    }

    public final int getTag() {
        return ((Integer) dispatch(new Object[]{this}, -1126281785, 1126281785, System.identityHashCode(this))).intValue();
    }

    /**
     * Keeps the given array reference as is; no copy is made at this point.
     */
    protected SecretKeyHolder(int i, byte[] bArr) {
        this.tag = i;
        this.keyBytes = bArr;
    }
}

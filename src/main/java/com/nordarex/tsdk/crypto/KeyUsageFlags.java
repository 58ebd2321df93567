/*
 * Holds ten key-usage flags and converts them to and from the first two bytes of a buffer kept by
 * ByteBufferBase. Every public method boxes its arguments into an Object array and calls dispatch
 * with two ints whose sum picks the case. getBytes packs the fields into the buffer before
 * returning the base bytes, and write loads bytes through the base class before unpacking the
 * fields. In the shown code the flag fields are assigned only by write, so a getter returns what
 * the last write decoded on that instance, or false before any write.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance owns its buffer through ByteBufferBase, while the flag fields are a decoded view
 * of it that is kept in step only by getBytes (fields to buffer) and write (buffer to fields).
 */
public final class KeyUsageFlags extends ByteBufferBase {
    /**
     * Static counters shared by every instance and thread, not per object; most dispatch paths
     * recompute one from the other modulo 128, so their values depend on the order of calls across
     * all instances, and cases 10 and 11 leave them untouched.
     */
    private static int branchState = 0;
    private static int branchSeed = 1;
    /**
     * Each flag maps to one fixed byte index and bit position, set in dispatch case 5 and read
     * back in case 6; Java initialises all ten to false.
     */
    private boolean agree;
    private boolean decrypt;
    private boolean derive;
    private boolean encrypt;
    private boolean generate;
    /**
     * Backs isImport and the byte 0, position 5 slot of the packed form.
     */
    private boolean importFlag;
    private boolean sign;
    private boolean unwrap;
    private boolean verify;
    private boolean wrap;

    /**
     * The base buffer is built from a value taken from Definitions.INSTANCE, so its size and
     * initial contents come from there rather than from this class.
     */
    public KeyUsageFlags() {
        super(Definitions.INSTANCE.keyUsageFlags().getValue());
    }

    /**
     * Reached from isSign through case 3; returns the boxed sign field, and on the way updates
     * branchSeed from branchState twice.
     */
    private static Object readSign(Object[] objArr) {
        KeyUsageFlags keyUsageFlags = (KeyUsageFlags) objArr[0];
        int i = branchState;
        int i2 = i & ~0x29 | ~i & 0x29;
        int i3 = -(-((i & 0x29) << 1));
        int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
        branchSeed = i4 % 128;
        int i5 = i4 % 2 == 0 ? 55 : 98;
        boolean z = keyUsageFlags.sign;
        if (i5 == 55) {
            try {
                int i6 = 30 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        i += 102;
        int i6 = ((i | 0xffffffff) << 1) - ~i;
        branchSeed = i6 % 128;
        int i7 = i6 % 2;
        return z;
    }

    /**
     * Reached from isDecrypt, whose two ints sum to 1148194838 - 1148194838 = 0; no case is 0, so
     * the default branch lands here. It starts from branchSeed and writes branchState, then
     * branchSeed.
     */
    private static Object readDecrypt(Object[] objArr) {
        KeyUsageFlags keyUsageFlags = (KeyUsageFlags) objArr[0];
        int i = branchSeed;
        int i2 = i ^ 0xd;
        int i3 = (i & 0xd) << 1;
        int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
        int i5 = branchState = i4 % 128;
        int i6 = i4 % 2;
        boolean z = keyUsageFlags.decrypt;
        int i7 = i5 + 115 - 1;
        int i8 = ~i7 + ((i7 & ~0) << 1);
        branchSeed = i8 % 128;
        if ((i8 % 2 == 0 ? 96 : 86) == 86) {
            return z;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Case 7 of dispatch; returns the boxed generate field after deriving branchSeed from
     * branchState.
     */
    private static Object readGenerate(Object[] objArr) {
        KeyUsageFlags keyUsageFlags = (KeyUsageFlags) objArr[0];
        int i = branchState;
        int i2 = (i & 0x60) + (i | 0x60) - 0 - 1;
        branchSeed = i2 % 128;
        int i3 = i2 % 2 == 0 ? 98 : 93;
        boolean z = keyUsageFlags.generate;
        if (i3 == 98) {
            try {
                int i4 = 64 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        i += 5;
        int i4 = i - 1 - 1;
        branchSeed = i4 % 128;
        int i5 = i4 % 2;
        return z;
    }

    /**
     * Case 1 of dispatch; returns the boxed derive field after deriving branchSeed from
     * branchState.
     */
    private static Object readDerive(Object[] objArr) {
        KeyUsageFlags keyUsageFlags = (KeyUsageFlags) objArr[0];
        int i = branchState;
        int i2 = i ^ 0x51;
        int i3 = (i & 0x51 | i2) << 1;
        int i4 = -i2;
        int i5 = (i3 ^ i4) + ((i4 & i3) << 1);
        branchSeed = i5 % 128;
        int i6 = i5 % 2 == 0 ? 1 : 0;
        boolean z = keyUsageFlags.derive;
        if (i6 == 1) {
            try {
                int i7 = 27 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i7 = i & 0x47;
        int i8 = ((i ^ 0x47 | i7) << 1) - ~-((i | 0x47) & ~i7) - 1;
        branchSeed = i8 % 128;
        int i9 = i8 % 2;
        return z;
    }

    /**
     * Reached from isEncrypt through case 9; returns the boxed encrypt field and writes
     * branchState from branchSeed.
     */
    private static Object readEncrypt(Object[] objArr) {
        KeyUsageFlags keyUsageFlags = (KeyUsageFlags) objArr[0];
        int i = branchSeed;
        int i2 = (i ^ 0x60) + ((i & 0x60) << 1);
        int i3 = (i2 & ~0) + (i2 | 0xffffffff);
        branchState = i3 % 128;
        int i4 = i3 % 2 != 0 ? 0 : 1;
        boolean z = keyUsageFlags.encrypt;
        if (i4 != 1) {
            try {
                int i5 = 90 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i5 = ((i ^ 0x77 | i & 0x77) << 1) - ~-(~i & 0x77 | i & ~0x77) - 1;
        branchState = i5 % 128;
        int i6 = i5 % 2;
        return z;
    }

    /**
     * Reached from isWrap through case 4; returns the boxed wrap field and writes branchState from
     * branchSeed, then branchSeed from that value plus 25.
     */
    private static Object readWrap(Object[] objArr) {
        KeyUsageFlags keyUsageFlags = (KeyUsageFlags) objArr[0];
        int i = branchSeed;
        int i2 = i ^ 5;
        int i3 = ((i & 5 | i2) << 1) - ~-i2 - 1;
        int i4 = i3 % 128;
        branchState = i4;
        int i5 = i3 % 2 != 0 ? 2 : 40;
        boolean z = keyUsageFlags.wrap;
        if (i5 == 40) {
            i4 += 25;
            branchSeed = i4 % 128;
            if ((i4 % 2 == 0 ? 36 : 99) != 36) {
                return z;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Reached from isUnwrap through case 2; returns the boxed unwrap field.
     */
    private static Object readUnwrap(Object[] objArr) {
        KeyUsageFlags keyUsageFlags = (KeyUsageFlags) objArr[0];
        // Worked example: with branchState at 0 this gives 0 + 124 - 1 = 123, stored in branchSeed
        // as 123 % 128 = 123.
        int i = branchState + 124 - 1;
        branchSeed = i % 128;
        int i2 = i % 2 != 0 ? 0 : 1;
        boolean z = keyUsageFlags.unwrap;
        if (i2 != 0) {
            try {
                int i3 = 11 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return z;
    }

    /**
     * Routes to the member selected by the sum of the first two arguments.
     */
    public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
        // Only i and i2 decide the case: the expression equals i + i2 whatever i3 is. For example,
        // write passes -741970118 + 741970124 = 6 and getBytes passes -444061944 + 444061949 = 5.
        // Any sum outside 1 to 11 falls to the default branch.
        int i4 = ~i3;
        int i5 = ~i2;
        Object obj;
        switch (i * 165 + i2 * -163 + (~(i4 | i2) | i) * -328 + (i | i3) * 164
                + (~(i | i4 | i2) | (~(i3 | i5) | ~(~i | i5))) * 164) {
            case 1: {
                obj = readDerive(objArr);
                break;
            }
            case 2: {
                obj = readUnwrap(objArr);
                break;
            }
            case 3: {
                obj = readSign(objArr);
                break;
            }
            case 4: {
                obj = readWrap(objArr);
                break;
            }
            case 5: {
                // Packs the flags into the first two bytes of the buffer.
                KeyUsageFlags keyUsageFlags = (KeyUsageFlags) objArr[0];
                // Worked example: with branchSeed at 1, (1 ^ 0x71) + ((1 & 0x71) << 1) = 112 + 2 =
                // 114, which is just 1 + 0x71, so branchState becomes 114.
                int i6 = branchSeed;
                int i7 = (i6 ^ 0x71) + ((i6 & 0x71) << 1);
                branchState = i7 % 128;
                int i8 = i7 % 2;
                // Layout: byte 0 takes sign, decrypt, import, generate, derive, encrypt, wrap and
                // agree at positions 7 down to 0; byte 1 takes unwrap at 7 and verify at 6. Case 6
                // reads the same index and position pairs, so changing one here without the other
                // breaks the round trip.
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 0, 7, keyUsageFlags.sign);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 0, 6, keyUsageFlags.decrypt);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 0, 5, keyUsageFlags.importFlag);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 0, 4, keyUsageFlags.generate);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 0, 3, keyUsageFlags.derive);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 0, 2, keyUsageFlags.encrypt);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 0, 1, keyUsageFlags.wrap);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 0, 0, keyUsageFlags.agree);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 1, 7, keyUsageFlags.unwrap);
                ContextMenuCodec.setBit(keyUsageFlags.getBuffer(), 1, 6, keyUsageFlags.verify);
                // A static method cannot call super, so the private helper reaches
                // ByteBufferBase.getBytes; calling this.getBytes instead would re-enter dispatch
                // case 5 and recurse without end.
                obj = keyUsageFlags.superGetBytes();
                int i9 = branchSeed;
                int i10 = i9 | 0x65;
                int i11 = i10 << 1;
                int i12 = -(~(i9 & 0x65) & i10);
                int i13 = (i11 & i12) + (i12 | i11);
                branchState = i13 % 128;
                int i14 = i13 % 2;
                break;
            }
            case 6: {
                // Reads the data, then unpacks the flags from the first two bytes of the buffer.
                KeyUsageFlags keyUsageFlags2 = (KeyUsageFlags) objArr[0];
                byte[] bArr = (byte[]) objArr[1];
                int intValue = ((Number) objArr[2]).intValue();
                int i6 = branchState;
                int i7 = i6 & ~0x45 | ~i6 & 0x45;
                int i8 = -(-((i6 & 0x45) << 1));
                int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
                branchSeed = i9 % 128;
                int i10 = i9 % 2;
                // The base write must run first so the flag reads below see the new bytes rather
                // than the previous buffer; going through the helper instead of this.write avoids
                // recursing into case 6.
                int write = keyUsageFlags2.superWrite(bArr, intValue);
                // All these ByteBits calls pass -1494477945 and 1494477945 as the selector pair,
                // and the index and position pairs mirror case 5, so writing the bytes from
                // getBytes gives the same ten flags.
                keyUsageFlags2.sign = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[0]), 7}, -1494477945, 1494477945, 7)).booleanValue();
                keyUsageFlags2.decrypt = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[0]), 6}, -1494477945, 1494477945, 6)).booleanValue();
                keyUsageFlags2.importFlag = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[0]), 5}, -1494477945, 1494477945, 5)).booleanValue();
                keyUsageFlags2.generate = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[0]), 4}, -1494477945, 1494477945, 4)).booleanValue();
                keyUsageFlags2.derive = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[0]), 3}, -1494477945, 1494477945, 3)).booleanValue();
                keyUsageFlags2.encrypt = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[0]), 2}, -1494477945, 1494477945, 2)).booleanValue();
                keyUsageFlags2.wrap = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[0]), 1}, -1494477945, 1494477945, 1)).booleanValue();
                keyUsageFlags2.agree = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[0]), 0}, -1494477945, 1494477945, 0)).booleanValue();
                keyUsageFlags2.unwrap = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[1]), 7}, -1494477945, 1494477945, 7)).booleanValue();
                keyUsageFlags2.verify = ((Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(keyUsageFlags2.getBuffer()[1]), 6}, -1494477945, 1494477945, 6)).booleanValue();
                int i11 = branchSeed;
                int i12 = (i11 | 0x29) << 1;
                int i13 = -(~i11 & 0x29 | i11 & ~0x29);
                int i14 = (i12 & i13) + (i13 | i12);
                branchState = i14 % 128;
                int i15 = i14 % 2;
                // The count returned by the base write is passed back unchanged to the caller of
                // write.
                obj = Integer.valueOf(write);
                break;
            }
            case 7: {
                obj = readGenerate(objArr);
                break;
            }
            case 8: {
                // Reached from isImport: 1199075962 - 1199075954 = 8. Reads importFlag inline and
                // updates branchSeed twice from branchState.
                KeyUsageFlags keyUsageFlags3 = (KeyUsageFlags) objArr[0];
                int i6 = branchState;
                int i7 = i6 + 73 - 1;
                int i8 = (i7 & ~0) + (i7 | 0xffffffff);
                branchSeed = i8 % 128;
                int i9 = i8 % 2;
                boolean z = keyUsageFlags3.importFlag;
                int i10 = (i6 ^ 0x5f | i6 & 0x5f) << 1;
                int i11 = -(~i6 & 0x5f | i6 & ~0x5f);
                int i12 = ((i10 | i11) << 1) - (i11 ^ i10);
                branchSeed = i12 % 128;
                int i13 = i12 % 2;
                obj = Boolean.valueOf(z);
                break;
            }
            case 9: {
                obj = readEncrypt(objArr);
                break;
            }
            case 10: {
                // Reached from isAgree: 1637933357 - 1637933347 = 10; no counter is touched on
                // this path.
                obj = Boolean.valueOf(((KeyUsageFlags) objArr[0]).agree);
                break;
            }
            case 11: {
                // Reached from isVerify: 1943549224 - 1943549213 = 11; no counter is touched on
                // this path.
                obj = Boolean.valueOf(((KeyUsageFlags) objArr[0]).verify);
                break;
            }
            default: {
                obj = readDecrypt(objArr);
                break;
            }
        }
        return obj;
    }

    @Override // com.nordarex.tsdk.crypto.ByteBufferBase
    public final int write(@Nullable byte[] bArr, int i) {
        // The int is boxed as objArr[2] and handed to the base write; passing it again as the
        // third selector has no effect on which case runs.
        return ((Integer) dispatch(new Object[]{this, bArr, Integer.valueOf(i)}, -741970118, 741970124, i)).intValue();
    }

    @Override // com.nordarex.tsdk.crypto.ByteBufferBase
    @NotNull
    public final byte[] getBytes() {
        // The identity hash code only fills the third selector argument, which does not change the
        // case chosen.
        return (byte[]) dispatch(new Object[]{this}, -444061944, 444061949, System.identityHashCode(this));
    }

    public final boolean isAgree() {
        return ((Boolean) dispatch(new Object[]{this}, 1637933357, -1637933347, System.identityHashCode(this))).booleanValue();
    }

    public final boolean isDecrypt() {
        return ((Boolean) dispatch(new Object[]{this}, 1148194838, -1148194838, System.identityHashCode(this))).booleanValue();
    }

    public final boolean isEncrypt() {
        return ((Boolean) dispatch(new Object[]{this}, -1832290038, 1832290047, System.identityHashCode(this))).booleanValue();
    }

    public final boolean isImport() {
        return ((Boolean) dispatch(new Object[]{this}, 1199075962, -1199075954, System.identityHashCode(this))).booleanValue();
    }

    public final boolean isSign() {
        // 2047077784 - 2047077781 = 3, routing to readSign.
        return ((Boolean) dispatch(new Object[]{this}, 2047077784, -2047077781, System.identityHashCode(this))).booleanValue();
    }

    public final boolean isUnwrap() {
        // -537746379 + 537746381 = 2, routing to readUnwrap.
        return ((Boolean) dispatch(new Object[]{this}, -537746379, 537746381, System.identityHashCode(this))).booleanValue();
    }

    public final boolean isVerify() {
        return ((Boolean) dispatch(new Object[]{this}, 1943549224, -1943549213, System.identityHashCode(this))).booleanValue();
    }

    public final boolean isWrap() {
        // 1576574441 - 1576574437 = 4, routing to readWrap.
        return ((Boolean) dispatch(new Object[]{this}, 1576574441, -1576574437, System.identityHashCode(this))).booleanValue();
    }

    /**
     * Gives dispatch case 5 a way to reach the base getBytes without calling the overriding
     * method.
     */
    private byte[] superGetBytes() {
        return super.getBytes();
    }

    /**
     * Gives dispatch case 6 a way to reach the base write without calling the overriding method.
     */
    private int superWrite(byte[] bArr, int i) {
        return super.write(bArr, i);
    }
}

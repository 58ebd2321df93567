/*
 * Writes and sizes byte-string data for a CodedOutputStream. Each static helper and each override
 * packs its arguments into an Object array and calls the static invoke with two fixed int keys and
 * a third value. invoke computes a selector from all three and switches to one of seven branches,
 * several of which call back into CodedOutputStream.invoke or its write methods. Every branch also
 * advances the shared static counters index and position, each kept modulo 128. In several
 * branches the parity of the new counter decides the outcome, so the order of earlier calls
 * affects later ones.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class ByteStreamWriter extends Asn1OctetString {
	
	/**
	 * Package-private, so instances are only built inside this package; false is always passed to
	 * the Asn1OctetString constructor.
	 */
	ByteStreamWriter(byte[] bytes) {
		super(bytes, false);
	}
	
	/**
	 * Write a byte block to the destination.
	 * 
	 * @param output the destination for output
	 * @param logicalTagClass the tag byte handed to the output.
	 * @param bytes the buffer containing the primitive data.
	 * @param offset the offset within bytes where the data starts.
	 * @param length the length of the data to be output.
	 * @throws IOException on output errors.
	 */
	static void writeByteBlock(final CodedOutputStream output, final byte logicalTagClass, final byte[] bytes, final int offset, final int length) throws IOException {
        // The offset also serves as the third key, and the tag byte is boxed so that the branch
        // can unbox it from slot 1.
        invoke(new Object[]{output, Byte.valueOf(logicalTagClass), bytes, Integer.valueOf(offset), Integer.valueOf(length)}, 980061424, -980061419, offset);
	}
	
	/**
	 * Write a byte string to the destination.
	 * 
	 * @param output the destination for output
	 * @param bytes the buffer containing the primitive data.
	 * @throws IOException on output errors.
	 */
	static void writeFlagged(final CodedOutputStream output, final boolean logicalTagClass, final byte[] bytes, final int dummy) throws IOException {
        invoke(new Object[]{output, Boolean.valueOf(logicalTagClass), bytes, Integer.valueOf(dummy)}, 757130888, -757130884, dummy);
	}
	
	/**
	 * Computes an encoded length through the output stream.
	 */
	static int readInt(final boolean logicalTagClass, final int dummy) {
        // The branch that is reached must return an Integer; any other result fails at this cast.
        return ((Integer) invoke(new Object[]{Boolean.valueOf(logicalTagClass), Integer.valueOf(dummy)}, -898210788, 898210791, dummy)).intValue();
	}

    @Override
    final PayloadWriter normalize() {
        // The identity hash code is the third key here and in the other overrides, so the selector
        // is given a per-object value.
        return (PayloadWriter) invoke(new Object[]{this}, 1251343211, -1251343209, System.identityHashCode(this));
    }

    @Override
    final void encode(CodedOutputStream output, boolean flag) throws IOException {
        invoke(new Object[]{this, output, Boolean.valueOf(flag)}, 373354723, -373354723, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean flag) {
        return ((Integer) invoke(new Object[]{this, Boolean.valueOf(flag)}, -631820971, 631820977, System.identityHashCode(this))).intValue();
    }

    @Override
    final boolean isConstructed() {
        // Unboxes the returned Boolean, so a null result would throw here.
        return (Boolean) invoke(new Object[]{this}, 1945919922, -1945919921, System.identityHashCode(this));
    }

    /**
     * Shared counters that every branch reads and rewrites; each new value is a sum reduced modulo
     * 128, and its parity steers some branches.
     */
    private static int index = 0;private static int position = 1;

    /**
     * Dispatches to one of the operations, chosen by a value computed from the three keys.
     */
    public static Object invoke(Object[] objArr, int shiftedX, int shiftedP, int componentIndex) {
        try {
            int notX = ~shiftedX;
            int notIndex = ~componentIndex;
            int notP = ~shiftedP;
            int notEither = notX | notP;
            Object obj = null;
            // The selector mixes the three keys with bitwise and arithmetic terms; each branch
            // expects the Object array layout that the caller supplying the matching keys builds.
            switch (shiftedX * 868 + shiftedP * 868 + (~(notX | notIndex) | ~(notP | notIndex)) * -867
                    + (~notEither | ~(notX | componentIndex) | ~(notP | componentIndex)) * -1734
                    + (~(shiftedX | notP | componentIndex) | (~(shiftedP | notX | componentIndex) | ~(notIndex | notEither))) * 867) {
                case 1: {
                    ByteStreamWriter byteStreamWriter = (ByteStreamWriter) objArr[0];
                    int current = position;
                    // ((a | b) << 1) - (a ^ b) equals a + b, so this is position + 85; starting
                    // from position 1 it gives 86, which is stored in index.
                    int sum = ((current | 0x56) << 1) - (current ^ 0x56) - 0 - 1;
                    int next = sum % 128;
                    index = next;
                    int parity = sum % 2;
                    int either = next | 0x15;
                    // By the same identity mixed is next + 21, so 86 becomes 107 in position.
                    int mixed = (either << 1) - (~(next & 0x15) & either);
                    position = mixed % 128;
                    int mixedParity = mixed % 2;
                    // Returns Boolean.FALSE whatever the writer's contents are.
                    obj = Boolean.FALSE;
                    break;
                }
                case 2:
                    obj = selfOf(objArr);
                    break;
                case 3:
                    obj = lookup(objArr);
                    break;
                case 4: {
                    // Expects stream, flag, bytes and length; the bytes are forwarded with offset
                    // 0 and the constant 3.
                    CodedOutputStream codedOutputStream = (CodedOutputStream) objArr[0];
                    boolean booleanValue = (Boolean) objArr[1];
                    byte[] bArr = (byte[]) objArr[2];
                    int length = ((Number) objArr[3]).intValue();
                    int current = index;
                    int both = current & 0x31;
                    int only = (current | 0x31) & ~both;
                    int carry = both << 1;
                    // only plus carry equals index + 49, since (x & y) + (x | y) is x + y; from
                    // index 0 this gives position 49.
                    int sum = (only & carry) + (only | carry);
                    position = sum % 128;
                    int parity = sum % 2;
                    CodedOutputStream.invoke(new Object[]{codedOutputStream, Boolean.valueOf(booleanValue), Integer.valueOf(3), bArr,
                            Integer.valueOf(0), Integer.valueOf(length)}, -1224873044, 1224873045, 3);
                    int after = position;
                    int bothAfter = after & 5;
                    // Reduces to position + 5, so 49 becomes 54 in index; obj stays null in this
                    // branch.
                    int mixed = ((after ^ 5 | bothAfter) << 1) - ((after | 5) & ~bothAfter);
                    index = mixed % 128;
                    int mixedParity = mixed % 2;
                    break;
                }
                case 5:
                    obj = writeBlock(objArr);
                    break;
                case 6:
                    obj = fetchLength(objArr);
                    break;
                default: {
                    // Writes the writer's own data as a primitive, with the tag number chosen by
                    // the parity of the counter.
                    Asn1OctetString byteStreamWriter = (ByteStreamWriter) objArr[0];
                    CodedOutputStream codedOutputStream3 = (CodedOutputStream) objArr[1];
                    boolean booleanValue2 = (Boolean) objArr[2];
                    int current = index;
                    int both = current & 0x1b;
                    // Equals index + 27: ~-(-(both << 1)) is -(both << 1) - 1, which cancels the
                    // trailing - 1. From index 0 the sum is 27, which is odd, so tag 3 is used
                    // below.
                    int sum = ((current | 0x1b) & ~both) - ~-(-(both << 1)) - 1;
                    position = sum % 128;
                    // An even sum picks 14 and writes with 2; an odd sum falls through to 3.
                    if ((sum % 2 == 0 ? 14 : 18) != 18) {
                        codedOutputStream3.writePrimitive(booleanValue2, 2, byteStreamWriter.data);
                        break;
                    }
                    codedOutputStream3.writePrimitive(booleanValue2, 3, byteStreamWriter.data);
                    break;
                }
            }
            return obj;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the encoded length of the writer's data by passing the flag and data.length to
     * CodedOutputStream.invoke.
     */
    private static Object fetchLength(Object[] objArr) {
        int zero = 0;
        Asn1OctetString byteStreamWriter = (ByteStreamWriter) objArr[0];
        boolean booleanValue = (Boolean) objArr[1];
        int current = index;
        int both = current & 0x61;
        int doubled = (current ^ 0x61 | both) << 1;
        int negated = -((current | 0x61) & ~both);
        // doubled + negated is 2(index | 97) - (index ^ 97), which is index + 97.
        int sum = (doubled & negated) + (negated | doubled);
        position = sum % 128;
        int parity = sum % 2;
        int length = byteStreamWriter.data.length;
        int result = ((Integer) CodedOutputStream.invoke(new Object[]{Boolean.valueOf(booleanValue), Integer.valueOf(length)},
                -554989280, 554989282, length)).intValue();
        int after = index;
        // This is index + 85. The length is returned only when it is odd, while an even value
        // reaches throw null, which raises a NullPointerException.
        int next = ((after | 0x55) << 1) - (after ^ 0x55);
        position = next % 128;
        if ((next % 2 == 0 ? 1 : zero) != 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Writes length bytes of bArr starting at offset under the given tag byte, passing true as the
     * first argument of writeEncoded.
     */
    private static Object writeBlock(Object[] objArr) {
        try {
            int zero = 0;
            CodedOutputStream codedOutputStream = (CodedOutputStream) objArr[0];
            byte byteValue = (Byte) objArr[1];
            byte[] bArr = (byte[]) objArr[2];
            int offset = ((Number) objArr[3]).intValue();
            int length = ((Number) objArr[4]).intValue();
            int current = index;
            int both = current & 0x71;
            int doubled = (current ^ 0x71 | both) << 1;
            int negated = -((current | 0x71) & ~both);
            // Reduces to index + 113, which is stored in position modulo 128.
            int sum = ((doubled | negated) << 1) - (negated ^ doubled);
            position = sum % 128;
            int parity = sum % 2;
            codedOutputStream.writeEncoded(true, byteValue, bArr, offset, length);
            int after = position;
            // (a & b) + (a | b) is a + b, so index becomes position + 67 modulo 128; the method
            // returns null only when that sum is even.
            int next = (after & 0x43) + (after | 0x43);
            index = next % 128;
            if ((next % 2 != 0 ? 1 : zero) == 0) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Computes the same length as fetchLength, but takes the length directly from slot 1 rather
     * than from a writer's data.
     */
    private static Object lookup(Object[] objArr) {
        boolean booleanValue = (Boolean) objArr[0];
        int length = ((Number) objArr[1]).intValue();
        int sum = index + 32 - 1;
        position = sum % 128;
        int parity = sum % 2;
        int result = ((Integer) CodedOutputStream.invoke(new Object[]{Boolean.valueOf(booleanValue), Integer.valueOf(length)},
                -554989280, 554989282, length)).intValue();
        int current = position;
        int doubled = ((current | 0x36) << 1) - (current ^ 0x36);
        // ~d + 2d is d - 1, so index ends as position + 53 modulo 128; the result is returned only
        // when that sum is even.
        int next = ~doubled + ((doubled & ~0) << 1);
        index = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the writer from slot 0 when both parity checks pass, which happens when index is
     * even.
     */
    private static Object selfOf(Object[] objArr) {
        ByteStreamWriter byteStreamWriter = (ByteStreamWriter) objArr[0];
        int current = index;
        int differ = current ^ 0x21;
        int doubled = (current & 0x21 | differ) << 1;
        int negated = -differ;
        // Equals index + 33; from index 0 this is 33, which is odd, so control enters the branch
        // that can return.
        int sum = (doubled ^ negated) + ((negated & doubled) << 1);
        position = sum % 128;
        if ((sum % 2 == 0 ? 42 : 26) != 42) {
            int toggled = current & ~0x27 | ~current & 0x27;
            int carry = (current & 0x27) << 1;
            // toggled + carry is index + 39, which is odd exactly when index + 33 is odd, so an
            // even index passes both checks and the writer is returned.
            int next = ((toggled | carry) << 1) - (carry ^ toggled);
            position = next % 128;
            if ((next % 2 == 0 ? 93 : 31) == 31) {
                return byteStreamWriter;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any throwable, checked or not, leaves without
        // wrapping; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

}

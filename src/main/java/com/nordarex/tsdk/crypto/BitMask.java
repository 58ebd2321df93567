/*
 * Holds an int code treated as a bit polynomial, plus a bit count derived from it, and does
 * arithmetic on values against it: add combines by XOR, mulMod multiplies through
 * StringDecryptor10.modMul with code, and pow and power raise values by square-and-multiply. The
 * constructor takes exactly four bytes, turns them into code through ByteConversions, and rejects
 * any code that StringDecryptor10.isValid refuses. The literal text in messages and strings comes
 * from decode, which rebuilds each character through reflectively loaded methods cached in
 * ReflectionCache.methodCache. Nearly every method also steps the static counters modulo 128, and
 * all instances and threads share that state.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class BitMask {

    /**
     * Table that decodeName walks; initTables sets it to an empty array before any name is built.
     */
    private static byte[] nameBytes;
    private static int nameSeed;
    /**
     * These four counters are rewritten by almost every method as a sum taken modulo 128, so they
     * stay in 0..127 while the sums are non-negative.
     */
    private static int decodeCounter;
    private static int decodeStep;
    private static int callCounter;
    private static int callStep;
    /**
     * decode passes this, XORed with a constant, to DecodeCursor.prepare, and passes it unchanged
     * as the third argument of each per-character call.
     */
    private static long decodeKey;
    /**
     * Width of an element in bits, set from code by the constructor; isInRange, describeElement
     * and pow all depend on it.
     */
    private int bits = 0;
    /**
     * The polynomial read from the constructor's four bytes; it is the modulus argument for mulMod
     * and is what hashCode, equals, toBytes and polynomialToString use.
     */
    private int code;

    static {
        // Runs first so that nameBytes is non-null before anything can build a method name.
        initTables();
        decodeCounter = 0;
        decodeStep = 1;
        callCounter = 0;
        callStep = 1;
        decodeKey = -6857435813619636631L;
    }

    // Selects the reader from the two key arguments (the third does not change the result).
    public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
        int i4 = ~i2;
        int i5 = ~i3;
        // Any value of this expression other than 1 goes to readBits; elementToString casts its
        // result to String, so its key pair must select describeElement.
        return i * -405 + i2 * 407 + (~(i4 | i3) | ~(i5 | i | i2)) * -406 + ~(i4 | i5 | i) * -406
                + (~(~i | i3) | ~(i2 | i5)) * 406 != 1 ? readBits(objArr) : describeElement(objArr);
    }

    // Decodes an obfuscated string literal into os[0].
    private static void decode(String s, int i, Object[] os) {
        try {
            Object o;
            if ((s != null ? 0 : 1) != 0) {
                o = s;
            } else {
                int i1 = decodeStep + 51;
                decodeCounter = i1 % 128;
                if ((i1 % 2 != 0 ? 88 : 46) != 46) {
                    s.toCharArray();
                    throw null;
                }
                o = s.toCharArray();
            }
            char[] cs = (char[]) o;
            // The cursor starts at 4 because the first four prepared characters are only read as
            // mixers through index % 4, and they are left out of the result.
            DecodeCursor cursor = new DecodeCursor();
            char[] cs1 = DecodeCursor.prepare(decodeKey ^ 0x25344a1df206043bL, cs, i);
            cursor.index = 4;
            int i1 = decodeStep + 103;
            decodeCounter = i1 % 128;
            int i2 = i1 % 2;
            while (true) {
                int index = cursor.index;
                if (index >= cs1.length) {
                    break;
                }
                int i3 = decodeCounter + 33;
                decodeStep = i3 % 128;
                int i4 = i3 % 2;
                int i5 = cursor.offset = index - 4;
                // Each character is XORed with one of the first four characters, chosen by
                // position: index 9 mixes with cs1[1]. Those four are never overwritten, so every
                // position mixes with the same set.
                long l = cs1[index] ^ cs1[index % 4];
                long l1 = i5;
                long key = decodeKey;
                Throwable e;
                failed: {
                    Map methodCache;
                    char charValue;
                    try {
                        Object[] os1 = new Object[3];
                        os1[2] = key;
                        os1[1] = l1;
                        os1[0] = l;
                        methodCache = ReflectionCache.methodCache;
                        // The method is resolved once per cache key and then reused from the
                        // shared map on later calls.
                        Object o1 = methodCache.get(-45983516);
                        if (o1 == null) {
                            Class c = (Class) ReflectionCache.loadClass((android.os.Process.myPid() >> 22)
                                    + 35, (char) (AndroidCharacter.getMirror('0') + 54874),
                                    2692 - TextUtils.lastIndexOf("", '0'));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] os2 = new Object[1];
                            decodeName(b, b1, (byte) b1, os2);
                            String s1 = (String) os2[0];
                            Class[] cs2 = new Class[3];
                            Class<Long> c1 = long.class;
                            cs2[0] = c1;
                            cs2[1] = c1;
                            cs2[2] = c1;
                            o1 = c.getMethod(s1, cs2);
                            methodCache.put(-45983516, o1);
                        }
                        charValue = (Character) ((Method) o1).invoke(null, os1);
                    } catch (Throwable e1) {
                        e = e1;
                        break failed;
                    }
                    cs1[index] = charValue;
                    try {
                        Object[] os1 = new Object[2];
                        os1[1] = cursor;
                        os1[0] = cursor;
                        // This second call receives the cursor in both slots. The loop depends on
                        // it to move cursor.index forward, because nothing else in the loop
                        // changes that field.
                        Object o1 = methodCache.get(2129558084);
                        if (o1 == null) {
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            int i6 = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 52;
                            char c = (char) View.MeasureSpec.getMode(0);
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            o1 = ((Class) ReflectionCache.loadClass(i6, c,
                                    92 - (convertQuartSecToDecDegrees > 0.0 ? 1
                                    : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)))
                                    .getMethod("", Object.class, Object.class);
                            methodCache.put(2129558084, o1);
                        }
                        ((Method) o1).invoke(null, os1);
                    } catch (Throwable e1) {
                        e = e1;
                        break failed;
                    }
                    int i6 = decodeStep + 105;
                    decodeCounter = i6 % 128;
                    int i7 = i6 % 2;
                    continue;
                }
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException; rethrowing the cause lets callers see the original
                // exception.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            os[0] = new String(cs1, 4, cs1.length - 4);
        } catch (Throwable undeclared) {
            // rethrow lets a checked Throwable leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * Renders the low mask.bits bits of the value in os[1] as a string, one of two decoded
     * literals per bit. Bits above that width are ignored, and a mask with zero bits gives the
     * empty string.
     */
    private static Object describeElement(Object[] os) {
        BitMask mask = (BitMask) os[0];
        int i = 1;
        int intValue = ((Number) os[1]).intValue();
        int i1 = 0;
        String s = "";
        while (true) {
            if ((i1 < mask.bits ? 97 : 99) != 97) {
                int i2 = callCounter + 107;
                callStep = i2 % 128;
                if ((i2 % 2 == 0 ? 0 : i) != 0) {
                    return s;
                }
                int i3 = 5 / 0;
                return s;
            }
            StringBuilder builder;
            Object o;
            if (((byte) intValue & 1) == 0) {
                builder = new StringBuilder();
                int i2 = ViewConfiguration.getTapTimeout() >> 16;
                Object[] os1 = new Object[1];
                decode("", i2, os1);
                o = os1[0];
            } else {
                builder = new StringBuilder();
                int i2 = TextUtils.indexOf("", '0', 0, 0) + 1;
                Object[] os1 = new Object[1];
                decode("", i2, os1);
                o = os1[0];
            }
            // Each new literal is prepended, so the lowest bit ends up last: with bits 4 and value
            // 5, bits 1,0,1,0 are processed in that order and the output reads 0,1,0,1.
            s = builder.append(((String) o).intern()).append(s).toString();
            intValue >>>= 1;
            i1++;
            int i2 = callStep + 107;
            callCounter = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    /**
     * Returns the mask's bits field; getCode reaches this reader through dispatch.
     */
    private static Object readBits(Object[] os) {
        BitMask mask = (BitMask) os[0];
        int step = callStep;
        int i = step + 89;
        callCounter = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        int bits = mask.bits;
        if (i1 != 0) {
            step += 79;
            callCounter = step % 128;
            if ((step % 2 != 0 ? 6 : 66) == 66) {
                return bits;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Describes a polynomial as text. Zero gives a single literal. Otherwise bit 0 adds one
     * literal, and each higher set bit adds another literal followed by its position, in ascending
     * order: 11 (binary 1011) gives the bit-0 part, then parts for 1 and 3.
     */
    private static String polynomialToString(int i) {
        String s = "";
        if (i == 0) {
            int i1 = callStep + 107;
            callCounter = i1 % 128;
            Object o;
            if ((i1 % 2 != 0 ? 0 : 1) != 0) {
                int indexOf = TextUtils.indexOf("", "", 0, 0);
                Object[] os = new Object[1];
                decode("", indexOf, os);
                o = os[0];
            } else {
                int indexOf = TextUtils.indexOf("", "", 1, 0);
                Object[] os = new Object[1];
                decode("", indexOf, os);
                o = os[0];
            }
            s = ((String) o).intern();
            int i2 = callCounter + 103;
            callStep = i2 % 128;
            int i3 = i2 % 2;
        } else {
            if ((byte) (i & 1) == 1) {
                int alpha = Color.alpha(0);
                Object[] os = new Object[1];
                decode("", alpha, os);
                s = ((String) os[0]).intern();
            }
            int i1 = i >>> 1;
            int i2 = 1;
            // i2 tracks the position of the bit currently in the low place of i1, starting at 1
            // because bit 0 was handled before the loop.
            while ((i1 != 0 ? 16 : 24) != 24) {
                if ((byte) (i1 & 1) == 1) {
                    StringBuilder builder = new StringBuilder().append(s);
                    int i3 = (byte) KeyEvent.getModifierMetaStateMask() + 1;
                    Object[] os = new Object[1];
                    decode("", i3, os);
                    s = builder.append(((String) os[0]).intern()).append(i2).toString();
                }
                i1 >>>= 1;
                i2++;
            }
        }
        int i1 = callStep + 5;
        callCounter = i1 % 128;
        if (i1 % 2 == 0) {
            return s;
        }
        throw null;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        int i = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
        Object[] os = new Object[1];
        decode("", i, os);
        StringBuilder builder1 = builder.append(((String) os[0]).intern()).append(bits);
        int packedPositionType = ExpandableListView.getPackedPositionType(0L);
        Object[] os1 = new Object[1];
        decode("", packedPositionType, os1);
        StringBuilder builder2 = builder1.append(((String) os1[0]).intern()).append(polynomialToString(code));
        int i1 = -1 - TextUtils.indexOf("", '0', 0);
        Object[] os2 = new Object[1];
        decode("", i1, os2);
        String s = builder2.append(((String) os2[0]).intern()).toString();
        int i2 = callStep + 93;
        callCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 1 : 31) != 1) {
            return s;
        }
        int i3 = 82 / 0;
        return s;
    }

    @Override
    public final int hashCode() {
        int i = callStep + 19;
        callCounter = i % 128;
        if ((i % 2 != 0 ? 46 : 50) == 50) {
            return code;
        }
        throw null;
    }

    @Override
    public final boolean equals(Object obj) {
        int counter = callCounter;
        int i = counter + 49;
        int i1 = i % 128;
        callStep = i1;
        int i2 = i % 2;
        int i3 = 78;
        if ((obj != null ? 81 : 78) != 78 && (!(obj instanceof BitMask) ? 73 : 74) == 74) {
            BitMask bitMask = (BitMask) obj;
            if ((bits == bitMask.bits ? 30 : i3) != 30
                    || (code == bitMask.code ? 29 : 70) != 29) {
                i1 += 21;
                callCounter = i1 % 128;
                int i4 = i1 % 2;
                return false;
            }
            counter += 11;
            callStep = counter % 128;
            int i4 = counter % 2;
            return true;
        }
        return false;
    }

    /**
     * Renders i as a bits-wide string through describeElement.
     */
    public final String elementToString(int i) {
        return (String) dispatch(new Object[]{this, Integer.valueOf(i)}, 141047995, -141047994, i);
    }

    /**
     * Tests whether i is a non-negative value that fits in bits bits.
     */
    public final boolean isInRange(int i) {
        int i1 = callCounter + 13;
        int i2 = i1 % 128;
        callStep = i2;
        int i3 = i1 % 2;
        int bits = this.bits;
        // A width of 31 is handled apart because 1 << 31 overflows to a negative int, so for that
        // width every non-negative i is accepted.
        if ((bits != 31 ? 28 : 31) != 28) {
            int i4 = i2 + 51;
            callCounter = i4 % 128;
            if (i4 % 2 != 0) {
                int i5 = 19 / 0;
                if (i < 0) {
                    return false;
                }
            } else if (i < 0) {
                return false;
            }
            i2 += 91;
            callCounter = i2 % 128;
            int i5 = i2 % 2;
            return true;
        }
        // With bits 8, values 0 through 255 pass and 256 fails.
        return i >= 0 && (i < 1 << bits ? 0 : 1) != 1;
    }

    /**
     * When the counter sum is odd, the exponent is (1 << bits) - 2, which for bits 8 is 254. In a
     * field of 2^bits elements, that power of a non-zero value gives its inverse.
     */
    public final int pow(int i) {
        int i2 = callCounter + 61;
        callStep = i2 % 128;
        return power(i,
                (i2 % 2 == 0 ? 79 : 36) != 79 ? (1 << bits) - 2 : bits * 1 - 3);
    }

    // Square-and-multiply exponentiation; a negative exponent uses the inverse.
    private int power(int i, int i1) {
        // Any value to the power zero is 1, and this check comes before the zero-base check, so
        // power(0, 0) returns 1.
        if (i1 == 0) {
            return 1;
        }
        if ((i == 0 ? 0 : 1) != 0) {
            if (i == 1) {
                int i2 = callCounter + 33;
                callStep = i2 % 128;
                int i3 = i2 % 2;
                return 1;
            }
            // A negative exponent first replaces the base with pow(i) and then uses the positive
            // exponent.
            if ((i1 < 0 ? 9 : 66) == 9) {
                int i2 = callCounter + 13;
                callStep = i2 % 128;
                int i3 = i2 % 2;
                i = pow(i);
                i1 = -i1;
            }
            int i2 = 1;
            // Square-and-multiply over the exponent bits, lowest first: for exponent 5 (binary
            // 101), the accumulator takes i, the base is squared twice to i^4, and the accumulator
            // becomes i^5. The unsigned shift guarantees the loop ends.
            for (; (i1 != 0 ? 0 : 1) != 1; i1 >>>= 1) {
                int step = callStep;
                int i3 = step + 9;
                callCounter = i3 % 128;
                int i4 = i3 % 2;
                if ((i1 & 1) == 1) {
                    step += 113;
                    callCounter = step % 128;
                    int i5 = step % 2 != 0 ? 0 : 1;
                    i2 = mulMod(i2, i);
                    if (i5 == 0) {
                        int i6 = 21 / 0;
                    }
                }
                i = mulMod(i, i);
            }
            return i2;
        }
        return 0;
    }

    /**
     * Multiplies two values through StringDecryptor10.modMul, with code as the third argument.
     */
    public final int mulMod(int i, int i2) {
        int i3 = callStep + 91;
        callCounter = i3 % 128;
        int i4 = i3 % 2;
        int product = StringDecryptor10.modMul(i, i2, code);
        int i5 = callStep + 49;
        callCounter = i5 % 128;
        int i6 = i5 % 2;
        return product;
    }

    /**
     * Addition is XOR, so every value is its own negative: add(6, 3) is 5, and add(a, a) is 0.
     */
    public static int add(int i, int i2) {
        int i3 = callCounter + 103;
        int i4 = callStep = i3 % 128;
        int i5 = i3 % 2;
        int sum = i ^ i2;
        int i6 = i4 + 15;
        callCounter = i6 % 128;
        if ((i6 % 2 != 0 ? 88 : 79) != 88) {
            return sum;
        }
        throw null;
    }

    /**
     * Converts code, not bits, to a byte array through ByteConversions.
     */
    public final byte[] toBytes() {
        int i = callCounter + 23;
        callStep = i % 128;
        int i1 = i % 2;
        int code = this.code;
        byte[] bArr = (byte[]) ByteConversions.dispatch(new Object[]{Integer.valueOf(code)}, 2069424515, -2069424515,
                code);
        int i2 = callStep + 93;
        callCounter = i2 % 128;
        int i3 = i2 % 2;
        return bArr;
    }

    /**
     * Despite the name, this returns the bits field: dispatch routes these keys to readBits, the
     * only reader that returns an Integer.
     */
    public final int getCode() {
        return ((Integer) dispatch(new Object[]{this}, 222902324, -222902324, System.identityHashCode(this))).intValue();
    }

    public BitMask(byte[] bArr) {
        // Only a four-byte array is accepted; every other length throws an
        // IllegalArgumentException with a decoded message.
        if (bArr.length == 4) {
            this.code = ((Integer) ByteConversions.dispatch(new Object[]{bArr}, -1891488672, 1891488673,
                    (int) System.currentTimeMillis())).intValue();
            if (StringDecryptor10.isValid(this.code)) {
                // bits is derived from code through StringDecryptor10.log2 only after isValid
                // accepts it; otherwise the constructor throws.
                this.bits = StringDecryptor10.log2(this.code);
                return;
            }
            int i = ViewConfiguration.getPressedStateDuration() >> 16;
            Object[] os = new Object[1];
            decode("", i, os);
            String s = ((String) os[0]).intern();
            throw new IllegalArgumentException(s);
        }
        int i = ViewConfiguration.getTouchSlop() >> 8;
        Object[] os = new Object[1];
        decode("", i, os);
        String s = ((String) os[0]).intern();
        throw new IllegalArgumentException(s);
    }

    // Builds a reflective method name from the name table into os[0].
    private static void decodeName(short s, short s1, int i, Object[] os) {
        // decode calls this with all-zero arguments, which makes a one-byte output array, so the
        // loop stores its starting byte and returns before it reads nameBytes.
        int i1 = i * 3 + 113;
        int i2 = s * 4 + 1;
        int i3 = 4 - s1 * 3;
        byte[] bs = nameBytes;
        byte[] bs1 = new byte[i2];
        int i4;
        if (bs == null) {
            i4 = 0;
            i3++;
            i1 = i2 + -i1;
        } else {
            i4 = 0;
        }
        while (true) {
            bs1[i4] = (byte) i1;
            if (++i4 == i2) {
                // The String(byte[], int) constructor turns each byte into a char whose high byte
                // is the given value, here 0.
                os[0] = new String(bs1, 0);
                return;
            }
            byte b = bs[i3];
            i3++;
            i1 += -b;
        }
    }

    /**
     * Called from the static initializer before the other static fields are set.
     */
    static void initTables() {
        nameBytes = new byte[]{};
        nameSeed = 251;
    }

    /**
     * Because of erasure, the cast to T is unchecked, so any Throwable is thrown as is. The
     * RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

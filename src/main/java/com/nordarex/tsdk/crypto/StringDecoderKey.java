/*
 * Holds an octet string and a number read from a two-element ASN.1 sequence, and writes them back
 * as a DerSequence in the same order. getInstance parses any non-null object through
 * Asn1Sequence.getInstance and returns null for null. toBigInteger and getEncodedBytes expose the
 * two fields. The static branch counters are shared by all of these methods and advanced mod 128
 * on each call, as in the sibling classes. decryptString builds the constructor's error text by
 * XORing each character with one of four leading mask characters and passing the result to a
 * reflectively cached helper.
 */
package com.nordarex.tsdk.crypto;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class StringDecoderKey extends Asn1Encodable {

    /**
     * Byte table walked by decryptKey; it is set in initKeyStatic, which the static initializer
     * runs first.
     */
    private static byte[] keyBytes = null;
    private static int keySeed = 0;
    private static int sequenceIndex;
    private static int sequenceNext;
    private static int branchSeed;
    private static int branchSeedNext;
    /**
     * 64-bit value passed to each decoding helper call, and XORed with a constant to seed
     * IndexHolder.expand.
     */
    private static long stringKey;
    private Asn1OctetString octetString;
    private ByteNumber number;

    static {
        initKeyStatic();
        sequenceIndex = 0;
        sequenceNext = 1;
        branchSeed = 0;
        branchSeedNext = 1;
        stringKey = 74257222452110177L;
    }

    /**
     * Requires exactly two elements: element 0 becomes the octet string and element 1 the number.
     * Any other size throws an IllegalArgumentException whose text ends with the actual size.
     */
    private StringDecoderKey(Asn1Sequence sequence) {
        if (sequence.size() == 2) {
            octetString = Asn1OctetString.getInstance((Object) sequence.getObjectAt(0));
            number = ByteNumber.getInstance(sequence.getObjectAt(1));
            return;
        }
        StringBuilder builder = new StringBuilder();
        // For any process id below 2^22 the shift yields 0.
        int length = android.os.Process.myPid() >> 22;
        Object[] decoded = new Object[1];
        decryptString("",
                length, decoded);
        String message = builder.append(((String) decoded[0]).intern()).append(sequence.size()).toString();
        throw new IllegalArgumentException(message);
    }

    public static StringDecoderKey getInstance(Object obj) {
        int flow = branchSeed + 75;
        branchSeedNext = flow % 128;
        int parity = flow % 2;
        if (obj != null) {
            // Every non-null obj goes through Asn1Sequence.getInstance, so its failures surface
            // here, and the constructor enforces the size rule.
            StringDecoderKey key = new StringDecoderKey(Asn1Sequence.getInstance(obj));
            int nextFlow = branchSeed + 81;
            branchSeedNext = nextFlow % 128;
            int nextParity = nextFlow % 2;
            return key;
        }
        return null;
    }

    /**
     * Converts the stored number by passing it as the only argument to ByteNumber.invoke and
     * casting the result to BigInteger.
     */
    public final BigInteger toBigInteger() {
        int flow = branchSeedNext + 97;
        branchSeed = flow % 128;
        int marker = flow % 2 != 0 ? 31 : 25;
        int one = 1;
        BigInteger integer;
        if (marker != 25) {
            ByteNumber current = this.number;
            integer = (BigInteger) ByteNumber.invoke(new Object[]{current}, -1536735780, 1536735782,
                    System.identityHashCode(current));
            try {
                int trap = 54 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            ByteNumber current = this.number;
            integer = (BigInteger) ByteNumber.invoke(new Object[]{current}, -1536735780, 1536735782,
                    System.identityHashCode(current));
        }
        int nextFlow = branchSeedNext + 35;
        branchSeed = nextFlow % 128;
        if ((nextFlow % 2 == 0 ? 0 : one) == 0) {
            return integer;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Emits octetString then number, the same order the constructor reads, so a parsed instance
     * encodes back to the same structure.
     */
    @Override
    public final PayloadWriter toPayloadWriter() {
        Asn1EncodableVector toASN1Primitive = new Asn1EncodableVector(2);
        toASN1Primitive.add(octetString);
        toASN1Primitive.add(number);
        DerSequence obj = new DerSequence(toASN1Primitive);
        int hashCode = branchSeed + 3;
        branchSeedNext = hashCode % 128;
        if ((hashCode % 2 == 0 ? 1 : 0) == 0) {
            return obj;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns getOctets() of the stored octet string. Both branches compute it the same way, and
     * only the counter updates differ.
     */
    public final byte[] getEncodedBytes() {
        int flow = branchSeed + 93;
        branchSeedNext = flow % 128;
        byte[] navBarTitleString;
        if ((flow % 2 == 0 ? 96 : 21) != 21) {
            navBarTitleString = octetString.getOctets();
            try {
                int trap = 96 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            navBarTitleString = octetString.getOctets();
        }
        int nextFlow = branchSeedNext + 51;
        branchSeed = nextFlow % 128;
        if ((nextFlow % 2 != 0 ? 36 : 52) != 52) {
            try {
                int trap = 95 / 0;
                return navBarTitleString;
            } catch (Throwable e) {
                throw e;
            }
        }
        return navBarTitleString;
    }

    /**
     * Runs first in the static initializer, so keyBytes is set before decryptKey can read it.
     */
    static void initKeyStatic() {
        keyBytes = new byte[]{};
        keySeed = 58;
    }

    // Builds a string from keyBytes and stores it in result[0].
    private static void decryptKey(byte offsetSeed, short valueSeed, byte lengthSeed, Object[] result) {
        int value = 113 - valueSeed * 4;
        byte[] key = keyBytes;
        int length = lengthSeed * 3 + 1;
        int offset = offsetSeed + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int position;
        if (key == null) {
            position = 0;
            value = offset + value;
        } else {
            position = 0;
        }
        while (true) {
            out[position] = (byte) value;
            int nextPosition = position + 1;
            // The check comes after the write, so the table is never read past the last output
            // byte.
            if (position == last) {
                result[0] = new String(out, 0);
                return;
            }
            offset++;
            byte delta = key[offset];
            position = nextPosition;
            value += delta;
        }
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decryptString(String str, int length, Object[] result) {
        try {
            int flow = sequenceIndex + 69;
            sequenceNext = flow % 128;
            Object source;
            if (flow % 2 == 0) {
                try {
                    int trap = 26 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                // A non-null str becomes a fresh char array, while null is cast straight through.
                if (str != null) {
                    source = str.toCharArray();
                } else {
                    source = str;
                }
            } else if ((str != null ? 91 : 29) == 91) {
                source = str.toCharArray();
            } else {
                source = str;
            }
            char[] encoded = (char[]) source;
            IndexHolder indexHolder = new IndexHolder();
            // IndexHolder.expand yields the working array. Decoding starts at index 4, and the
            // first four characters act as a repeating mask.
            char[] chars = IndexHolder.expand(StringDecoderKey.stringKey ^ 0x25344a1df206043bL, encoded, length);
            indexHolder.index = 4;
            int loopFlow = sequenceIndex + 121;
            sequenceNext = loopFlow % 128;
            int loopParity = loopFlow % 2;
            Throwable e;
            while (true) {
                int index = indexHolder.index;
                if ((index < chars.length ? 68 : 24) != 68) {
                    // Only the characters after the four-character mask are returned.
                    result[0] = new String(chars, 4, chars.length - 4);
                    return;
                }
                // step is the position counted from the first decoded character. At index 9 it is
                // 5, and the mask character is chars[9 % 4], which is chars[1].
                int step = indexHolder.step = index - 4;
                long mixed = chars[index] ^ chars[index % 4];
                long position = step;
                long key = StringDecoderKey.stringKey;
                Map methods;
                char charValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = position;
                    args[0] = mixed;
                    methods = ReflectionCache.methods;
                    // Looks up the cached helper taking three longs. On a miss it builds the name
                    // with decryptKey, finds the method on the loaded class and caches it.
                    Object method = methods.get(-45983516);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(34 - MotionEvent.axisFromString(""),
                                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 54923),
                                (ViewConfiguration.getScrollBarSize() >> 8) + 2693);
                        byte seed = (byte) -1;
                        byte seedNext = (byte) (seed + 1);
                        Object[] nameHolder = new Object[1];
                        decryptKey(seed, seedNext, (byte) seedNext, nameHolder);
                        String name = (String) nameHolder[0];
                        Class[] types = new Class[3];
                        Class<Long> longType = long.class;
                        types[0] = longType;
                        types[1] = longType;
                        types[2] = longType;
                        method = type.getMethod(name, types);
                        methods.put(-45983516, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable caught) {
                    e = caught;
                    break;
                }
                // The decoded character replaces the encoded one in place, so the result is read
                // back from the same array.
                chars[index] = charValue;
                // The holder is advanced by a reflectively invoked static method that gets the
                // holder as both arguments. Nothing in this loop moves index itself.
                try {
                    Object[] args = new Object[2];
                    args[1] = indexHolder;
                    args[0] = indexHolder;
                    Object method = methods.get(2129558084);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(51
                                - (ViewConfiguration.getLongPressTimeout() >> 16),
                                (char) (android.os.Process.getGidForName("") + 1),
                                92 - (ViewConfiguration.getScrollDefaultDelay() >> 16)))
                                .getMethod("", Object.class, Object.class);
                        methods.put(2129558084, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable caught) {
                    e = caught;
                }
                break;
            }
            // Exceptions raised inside a helper arrive wrapped in InvocationTargetException; the
            // cause is rethrown when present, otherwise the caught Throwable itself.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable without wrapping by an erased unchecked cast. The declared return
     * type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

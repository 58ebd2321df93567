/*
 * Holds a leading number, a payload, an optional SealedPair and two key arrays, and converts them
 * to and from an ASN.1 sequence of four or five elements. fromObject and the private constructor
 * parse; toPayloadWriter writes back in the same order: number, payload, sealed pair if present,
 * keyA, keyB. The byte getters return results of ByteArrays.copy, while getSealed returns the
 * stored pair. A nonzero leading number stops parsing with an IllegalArgumentException whose
 * message comes from decodeString. Static counters shared by all instances are stepped modulo 128
 * by several methods.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class KeyBundle extends Asn1Encodable {
    /**
     * Table read by buildString; initStatics replaces the null before the rest of the static block
     * runs.
     */
    private static byte[] lookupBytes = null;

    private static int zeroBase;

    private static int rotationA;

    private static int rotationB;

    private static int indexA;

    private static int indexB;

    /**
     * Key for decodeString; it is combined with a constant before CharDecoder.decode and is also
     * passed to the per-character method.
     */
    private static long keyLong;

    /**
     * Leading integer of the encoding; parsing accepts only 0, and the public constructor always
     * sets 0.
     */
    private int numberIndex;

    private byte[] payload;

    /**
     * May be null, in which case the encoding has four elements instead of five.
     */
    private SealedPair sealedPair;

    private byte[] keyA;

    private byte[] keyB;

    static {
        // Runs first, so lookupBytes is set before any static method can read it.
        initStatics();
        rotationA = 0;
        rotationB = 1;
        indexA = 0;
        indexB = 1;
        keyLong = -452112951007821505L;
    }

    // Decodes an obfuscated string; the per-character transform is resolved by reflection and cached
    private static void decodeString(String encoded, int offset, Object[] result) {
        try {
            int step = rotationB + 73;
            rotationA = step % 128;
            int parity = step % 2;
            Object source;
            if ((encoded != null ? 69 : 13) != 13) {
                source = encoded.toCharArray();
                int step1 = rotationB + 81;
                rotationA = step1 % 128;
                int parity1 = step1 % 2;
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            CharDecoder decoder = new CharDecoder();
            // The decoded array keeps four leading chars; each later char is XORed with one of
            // them, chosen by position % 4, and those four are left out of the result.
            char[] chars = CharDecoder.decode(keyLong ^ 0x25344a1df206043bL, input, offset);
            // Work starts after the four leading chars; offset is then set to position - 4, which
            // is the index in the returned string.
            decoder.position = 4;
            // The loop never changes position itself; the second cached method, which receives the
            // decoder, has to advance decoder.position, and the loop stops once position reaches
            // the array length.
            while (true) {
                int position = decoder.position;
                if ((position < chars.length ? 90 : 22) == 22) {
                    break;
                }
                int step1 = rotationA + 117;
                rotationB = step1 % 128;
                int parity1 = step1 % 2;
                int index = decoder.offset = position - 4;
                long current = chars[position] ^ chars[position % 4];
                long indexValue = index;
                long key = keyLong;
                Throwable error;
                decode: {
                    Map cache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = indexValue;
                        args[0] = current;
                        cache = ReflectCache.cache;
                        // Both methods are looked up once by reflection and kept in
                        // ReflectCache.cache under fixed int keys, so later calls skip class
                        // loading and name lookup.
                        Object method = cache.get(-45983516);
                        if (method == null) {
                            int classIndex = 35 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class type = (Class) ReflectCache.loadClass(classIndex,
                                    (char) (54923
                                    - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                    2693 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] nameResult = new Object[1];
                            buildString(zero, zeroCopy, (byte) zeroCopy, nameResult);
                            String methodName = (String) nameResult[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = type.getMethod(methodName, parameterTypes);
                            cache.put(-45983516, method);
                        }
                        // Called statically with the XORed char, the output index and keyLong, all
                        // as longs; its Character result replaces the char in place.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        error = caught;
                        break decode;
                    }
                    chars[position] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = decoder;
                        args[0] = decoder;
                        Object method = cache.get(2129558084);
                        if (method == null) {
                            int classIndex = 51 - (ViewConfiguration.getTapTimeout() >> 16);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            method = ((Class) ReflectCache.loadClass(classIndex,
                                    (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                    92 - (ViewConfiguration.getKeyRepeatDelay() >> 16)))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(2129558084, method);
                        }
                        ((Method) method).invoke(null, args);
                        // On success the loop moves to the next position; a failure from either
                        // invoke falls through to the unwrapping below.
                        continue;
                    } catch (Throwable caught) {
                        error = caught;
                    }
                }
                // A reflective invoke wraps the target's exception, so the cause is thrown when
                // one exists, to surface the original error.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            result[0] = new String(chars, 4, chars.length - 4);
        } catch (Throwable caught) {
            // rethrow lets any checked exception leave this method without being declared or
            // wrapped.
            throw rethrow(caught);
        }
    }

    /**
     * Ignores all three key arguments and returns ByteArrays.copy of keyB; getKeyB calls it.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        KeyBundle bundle = (KeyBundle) args[0];
        int step = indexB + 119;
        indexA = step % 128;
        int parity = step % 2;
        byte[] copy = ByteArrays.copy(bundle.keyB);
        int step1 = indexA + 25;
        indexB = step1 % 128;
        int parity1 = step1 % 2;
        return copy;
    }

    public static KeyBundle fromObject(Object source) {
        // A KeyBundle is returned as is, null gives null, and anything else is parsed as an ASN.1
        // sequence.
        if ((source instanceof KeyBundle ? 0 : 1) != 1) {
            int step = indexB + 63;
            int counter = indexA = step % 128;
            int parity = step % 2;
            KeyBundle bundle = (KeyBundle) source;
            int step1 = counter + 43;
            indexB = step1 % 128;
            if ((step1 % 2 == 0 ? 90 : 99) != 90) {
                return bundle;
            }
            try {
                int unused = 81 / 0;
                return bundle;
            } catch (Throwable e) {
                throw e;
            }
        }
        if (source != null) {
            return new KeyBundle(Asn1Sequence.getInstance(source));
        }
        return null;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // The element order must match what the private constructor reads: number, payload, sealed
        // pair, keyA, keyB.
        Asn1EncodableVector vector = new Asn1EncodableVector();
        vector.add(new ByteNumber(numberIndex));
        vector.add(new ReflectiveCodec(payload));
        // Without a sealed pair the element is left out entirely, giving four elements, and the
        // constructor detects this by size.
        if (this.sealedPair != null) {
            SealedPair sealedPair = this.sealedPair;
            byte[] first = (byte[]) SealedPair.dispatch(new Object[]{sealedPair}, 612196296,
                    -612196296, System.identityHashCode(sealedPair));
            SealedPair sealedPair1 = this.sealedPair;
            byte[] second = (byte[]) SealedPair.dispatch(new Object[]{sealedPair1}, 149955257,
                    -149955255, System.identityHashCode(sealedPair1));
            // Adds a new SealedPair built from the two byte arrays taken out of the stored one,
            // not the stored object.
            vector.add(new SealedPair(first, second));
        }
        vector.add(new ReflectiveCodec(keyA));
        vector.add(new ReflectiveCodec(keyB));
        DerSequence sequence = new DerSequence(vector);
        int step = indexB + 119;
        indexA = step % 128;
        int parity = step % 2;
        return sequence;
    }

    private KeyBundle(Asn1Sequence sequence) {
        // only a leading number of zero is accepted
        if ((numberIndex = ByteNumber.fromElement(sequence.getObjectAt(0)).intValue()) == 0) {
            ByteResource first = ByteResource.wrap(sequence.getObjectAt(1));
            // Each byte field is unwrapped through ByteResource.dispatch and then passed through
            // ByteArrays.copy.
            payload = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{first},
                    -1479481065, 1479481065, System.identityHashCode(first)));
            // the sealed pair is optional; without it the later elements move up by one
            int shift;
            // Only exactly five elements put the pair at index 2; for a four-element sequence
            // shift is 1, so keyA comes from 3 - 1 = 2 and keyB from 4 - 1 = 3.
            if (sequence.size() == 5) {
                sealedPair = (SealedPair) SealedPair.dispatch(new Object[]{sequence.getObjectAt(2)},
                        1136430136, -1136430133, (int) System.currentTimeMillis());
                shift = 0;
            } else {
                shift = 1;
            }
            ByteResource second = ByteResource.wrap(sequence.getObjectAt(3 - shift));
            keyA = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{second}, -1479481065, 1479481065,
                    System.identityHashCode(second)));
            ByteResource third = ByteResource.wrap(sequence.getObjectAt(4 - shift));
            keyB = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{third}, -1479481065, 1479481065,
                    System.identityHashCode(third)));
            return;
        }
        int offset = TextUtils.lastIndexOf("", '0', 0, 0) + 1;
        Object[] result = new Object[1];
        decodeString("",
                offset, result);
        String message = ((String) result[0]).intern();
        // Any leading number other than 0 ends construction here, with only numberIndex assigned.
        throw new IllegalArgumentException(message);
    }

    public final byte[] getKeyB() {
        return (byte[]) dispatch(new Object[]{this}, -1598232912, 1598232912, System.identityHashCode(this));
    }

    /**
     * Steps indexB by 17, and the parity of that step picks the branch; the odd-step branch
     * returns ByteArrays.copy of keyA.
     */
    public final byte[] getKeyA() {
        int step = indexA + 17;
        indexB = step % 128;
        if ((step % 2 == 0 ? 0 : 1) == 1) {
            return ByteArrays.copy(keyA);
        }
        ByteArrays.copy(keyA);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Hands back the stored SealedPair itself, or null when the bundle has none; unlike the byte
     * getters, nothing is copied.
     */
    public final SealedPair getSealed() {
        int counter = indexB;
        int step = counter + 65;
        indexA = step % 128;
        int parity = step % 2;
        SealedPair sealedPair = this.sealedPair;
        int step1 = counter + 103;
        indexA = step1 % 128;
        int parity1 = step1 % 2;
        return sealedPair;
    }

    public final byte[] getPayload() {
        int step = indexA + 27;
        indexB = step % 128;
        if ((step % 2 == 0 ? 0 : 1) == 1) {
            return ByteArrays.copy(payload);
        }
        ByteArrays.copy(payload);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Always writes 0 as the leading number; the three arrays go through ByteArrays.copy, and
     * sealedPair, which may be null, is stored as given.
     */
    public KeyBundle(byte[] payload, byte[] keyA, byte[] keyB, SealedPair sealedPair) {
        numberIndex = 0;
        this.payload = ByteArrays.copy(payload);
        this.sealedPair = sealedPair;
        this.keyA = ByteArrays.copy(keyA);
        this.keyB = ByteArrays.copy(keyB);
    }

    /**
     * Produces length * 3 + 1 bytes. With a table present, the first byte is 113 - seed * 4, and
     * each later byte is the previous one minus the next table entry, read from index start * 3 +
     * 4 onward. new String(bytes, 0) gives every char a high byte of 0.
     */
    private static void buildString(int seed, byte start, short length, Object[] result) {
        int size = length * 3 + 1;
        byte[] source = lookupBytes;
        int value = 113 - seed * 4;
        int position = start * 3 + 4;
        byte[] output = new byte[size];
        int index;
        if (source == null) {
            value = -value + position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            output[index] = (byte) value;
            if (++index == size) {
                result[0] = new String(output, 0);
                return;
            }
            byte next = source[position];
            position++;
            value = -next + value;
        }
    }

    /**
     * Called first in the static initializer; it sets lookupBytes for buildString and sets
     * zeroBase.
     */
    static void initStatics() {
        lookupBytes = new byte[]{};
        zeroBase = 70;
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without being declared; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

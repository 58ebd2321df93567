/*
 * Holds up to four int values read from an ASN.1 sequence and writes them back in one of two
 * shapes: a flat pair when the third value is zero, or the first value followed by a nested
 * three-element sequence. Instances come from wrap, which passes an existing instance through and
 * parses any other non-null object as a sequence through the private constructor. Most methods
 * step two shared static counters, slotIndex and slotNext, kept modulo 128, and pick a branch by
 * their parity. decodeString and decodeName build the constructor's error message and a reflected
 * method name.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.telephony.cdma.CdmaCellLocation;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class Asn1ValueTriple extends Asn1Encodable {
    /**
     * Computes from slotNext, writes both counters, and returns second only when the second
     * stepped value is odd, so the path taken depends on counter state left by earlier calls.
     */
    public final int getSecond() {
        int i = slotNext + 75;
        int i1 = slotIndex = i % 128;
        int parity = i % 2;
        int second = this.second;
        int i3 = i1 + 85;
        slotNext = i3 % 128;
        if (i3 % 2 != 0) {
            return second;
        }
        throw null;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // third acts as the shape flag: zero gives SEQUENCE{first, second}, anything else gives
        // SEQUENCE{first, SEQUENCE{second, third, fourth}}. Example: first=1, second=5, third=0
        // encodes as {1, 5}; with third=2 and fourth=7 it becomes {1, {5, 2, 7}}. A nested input
        // whose third element is zero therefore re-encodes in the flat form and fourth is dropped.
        Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector(2);
        asn1EncodableVector.add(new ByteNumber(this.first));
        if (this.third == 0) {
            asn1EncodableVector.add(new ByteNumber(this.second));
            // Only the flat branch steps the shared counters.
            int i = slotNext + 123;
            slotIndex = i % 128;
            int i2 = i % 2;
        } else {
            Asn1EncodableVector asn1EncodableVector2 = new Asn1EncodableVector(3);
            asn1EncodableVector2.add(new ByteNumber(this.second));
            asn1EncodableVector2.add(new ByteNumber(this.third));
            asn1EncodableVector2.add(new ByteNumber(this.fourth));
            asn1EncodableVector.add(new DerSequence(asn1EncodableVector2));
        }
        return new DerSequence(asn1EncodableVector);
    }

    /**
     * Derives slotNext from slotIndex + 61 and returns first only when that sum is odd; slotIndex
     * is then advanced by 11 more.
     */
    public final int getFirst() {
        int i = slotIndex + 61;
        int i1 = i % 128;
        slotNext = i1;
        if (i % 2 != 0) {
            int first = this.first;
            i1 += 11;
            slotIndex = i1 % 128;
            if (i1 % 2 == 0) {
                return first;
            }
            int i4 = 91 / 0;
            return first;
        }
        throw null;
    }

    /**
     * invokeIndirect ignores its key, negated key and identity-hash arguments; readFourth casts
     * args[0] back to this class and boxes fourth, which is unboxed here.
     */
    public final int getFourth() {
        return ((Integer) invokeIndirect(new Object[]{this}, 2047641300, -2047641300, System.identityHashCode(this)))
                .intValue();
    }

    /**
     * Returns third only when slotNext + 41 is even, advancing both counters on the way.
     */
    public final int getThird() {
        int i = slotNext + 41;
        int i1 = i % 128;
        slotIndex = i1;
        if (i % 2 == 0) {
            int third = this.third;
            i1 += 53;
            slotNext = i1 % 128;
            int i2 = i1 % 2;
            return third;
        }
        throw null;
    }

    /**
     * third and fourth stay 0 when the constructor parses the flat form; only the nested form sets
     * them.
     */
    private int fourth;
    private int third;
    private int second;
    private int first;
    /**
     * Element 0 is always read as a number and elements after index 1 are never read; element 1
     * decides the shape.
     */
    private Asn1ValueTriple(Asn1Sequence valueTriple) {
        this.first = ByteNumber.from(valueTriple.elementAt(0)).intValue();
        if (valueTriple.elementAt(1) instanceof ByteNumber) {
            this.second = ((ByteNumber) valueTriple.elementAt(1)).intValue();
            return;
        }
        // A nested sequence must supply at least three elements, taken in order as second, third
        // and fourth.
        if (valueTriple.elementAt(1) instanceof Asn1Sequence) {
            Asn1Sequence sequence = Asn1Sequence.from(valueTriple.elementAt(1));
            this.second = ByteNumber.from(sequence.elementAt(0)).intValue();
            this.third = ByteNumber.from(sequence.elementAt(1)).intValue();
            this.fourth = ByteNumber.from(sequence.elementAt(2)).intValue();
            return;
        }
        // Reached only when element 1 is neither a number nor a sequence; the decode seed is the
        // sign of this result mapped to 1, 0 or -1.
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int seed = convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1;
        Object[] out = new Object[1];
        decodeString("", seed, out);
        // The decoded text is interned and thrown as the IllegalArgumentException message.
        throw new IllegalArgumentException(((String) out[0]).intern());
    }

    /**
     * Returns the same instance when o already is one, parses any other non-null o through
     * Asn1Sequence.from, and returns null for null; each of these also requires slotIndex + 79 to
     * be odd.
     */
    public static Asn1ValueTriple wrap(Object o) {
        int index = slotIndex;
        int i = index + 79;
        slotNext = i % 128;
        if (i % 2 != 0) {
            if (o instanceof Asn1ValueTriple) {
                Asn1ValueTriple asn1ValueTriple = (Asn1ValueTriple) o;
                index += 47;
                slotNext = index % 128;
                if (index % 2 != 0) {
                    return asn1ValueTriple;
                }
                throw null;
            }
            if (o != null) {
                Asn1ValueTriple asn1ValueTriple = new Asn1ValueTriple(Asn1Sequence.from(o));
                int i1 = slotIndex + 123;
                slotNext = i1 % 128;
                int i2 = i1 % 2;
                return asn1ValueTriple;
            }
            return null;
        }
        boolean z = o instanceof Asn1ValueTriple;
        throw null;
    }

    // Decodes an obfuscated string through reflective cipher steps; the result is stored in out[0].
    private static void decodeString(String encoded, int seed, Object[] out) {
        try {
            int step = decodeNext + 77;
            decodeIndex = step % 128;
            int parity = step % 2;
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            CipherState state = new CipherState();
            // Decoding starts at position 4, so the first four prepared chars serve as a rolling
            // key and are dropped from the output.
            char[] decoded = CipherState.prepare(xorKey ^ 0x25344a1df206043bL, chars, seed);
            state.position = 4;
            while (state.position < decoded.length) {
                int loopStep = decodeNext + 15;
                decodeIndex = loopStep % 128;
                int loopParity = loopStep % 2;
                int position = state.position;
                int offset = state.offset = position - 4;
                // Each char is XORed with one of the four key chars (position % 4) and passed,
                // with its offset from 4 and xorKey, to the reflected decode method, whose
                // Character result replaces it in place.
                long mixed = decoded[position] ^ decoded[position % 4];
                long offsetValue = offset;
                long key = xorKey;
                try {
                    Map methodCache = ReflectionCache.methodCache;
                    // Reflected methods are looked up once and cached in
                    // ReflectionCache.methodCache under fixed int keys; later calls reuse the
                    // cached Method.
                    Object decodeMethod = methodCache.get(-45983516);
                    if (decodeMethod == null) {
                        Class cipherClass = (Class) ReflectionCache.loadClass((ViewConfiguration.getTapTimeout()
                                >> 16) + 35, (char) (54922 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 2693);
                        byte offsetSeed = (byte) -1;
                        byte lengthSeed = (byte) (offsetSeed + 1);
                        Object[] nameOut = new Object[1];
                        // With seeds -1, 0, 0, decodeName computes length = 1 - 0 * 3 = 1, so it
                        // writes a single byte and never reads the table.
                        decodeName(offsetSeed, lengthSeed, (byte) lengthSeed, nameOut);
                        String methodName = (String) nameOut[0];
                        // Three long parameters match the mixed value, offset and key passed on
                        // each invoke.
                        Class[] paramTypes = new Class[3];
                        Class<Long> longType = long.class;
                        paramTypes[0] = longType;
                        paramTypes[1] = longType;
                        paramTypes[2] = longType;
                        decodeMethod = cipherClass.getMethod(methodName, paramTypes);
                        methodCache.put(-45983516, decodeMethod);
                    }
                    decoded[position] = (Character) ((Method) decodeMethod).invoke(null, mixed, offsetValue, key);
                    // The loop has no increment of its own; it relies on this second cached
                    // method, called with the state twice, to move state.position forward.
                    Object advanceMethod = methodCache.get(2129558084);
                    if (advanceMethod == null) {
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        advanceMethod = ((Class) ReflectionCache.loadClass(52
                                - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                (char) Drawable.resolveOpacity(0, 0),
                                92 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)))
                                .getMethod("", Object.class, Object.class);
                        methodCache.put(2129558084, advanceMethod);
                    }
                    ((Method) advanceMethod).invoke(null, state, state);
                } catch (Throwable e) {
                    // Method.invoke wraps exceptions from the target; the cause is rethrown when
                    // present so the caller sees the original error.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Skips the four key chars: a prepared array of length 10 yields a 6-character string.
            out[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable thrown) {
            // Rethrows any Throwable unchanged without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * xorKey feeds decodeString; stringBytes is the table decodeName walks; decodeIndex and
     * decodeNext are decodeString's counters, slotIndex and slotNext the rest of the class's.
     */
    private static long xorKey;
    private static byte[] stringBytes = null;
    private static int stringOffset = 0;
    private static int decodeIndex;
    private static int decodeNext;
    private static int slotIndex;
    private static int slotNext;

    static {
        // initStrings runs before the counters and key are set, so the byte table exists before
        // any decode call.
        initStrings();
        decodeIndex = 0;
        decodeNext = 1;
        slotIndex = 0;
        slotNext = 1;
        xorKey = -8241278318036112319L;
    }

    /**
     * Only args is used; the three int arguments have no effect on the result.
     */
    public static Object invokeIndirect(Object[] args, int key, int negatedKey, int identity) {
        return readFourth(args);
    }

    private static Object readFourth(Object[] args) {
        Asn1ValueTriple asn1ValueTriple = (Asn1ValueTriple) args[0];
        int i = slotIndex + 63;
        slotNext = i % 128;
        int fourth = asn1ValueTriple.fourth;
        if (i % 2 != 0) {
            return fourth;
        }
        throw null;
    }

    // Builds a string from the byte table, one byte per step.
    private static void decodeName(int offsetSeed, int lengthSeed, int valueSeed, Object[] out) {
        // Output byte 0 is the starting value; each later byte subtracts the next table byte, read
        // from offsetSeed + 5 onward, so byte k equals the start minus the sum of the k table
        // bytes read.
        int length = 1 - lengthSeed * 3;
        int index = offsetSeed + 4;
        byte[] table = stringBytes;
        int value = valueSeed * 3 + 113;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int i;
        if (table == null) {
            i = 0;
            value = -index + value;
        } else {
            i = 0;
        }
        while (true) {
            bytes[i] = (byte) value;
            int next = i + 1;
            index++;
            if (i == last) {
                // The high-byte String constructor makes each char the byte's low 8 bits with a
                // zero high byte.
                out[0] = new String(bytes, 0);
                return;
            }
            byte b = table[index];
            i = next;
            value = -b + value;
        }
    }

    static void initStrings() {
        stringBytes = new byte[]{};
        stringOffset = 14;
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave methods that do not declare it; the
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Holds two byte arrays and converts them to and from a three-element ASN.1 sequence: a leading
 * number that must be zero, then the two byte strings. The of factory turns an object into an
 * Asn1Sequence, and the private constructor checks the leading element and takes bytes from the
 * other two. On any other leading value it throws IllegalArgumentException with a message built by
 * decodeWithReflection. toPayloadWriter writes the same layout back as a DER sequence. Most
 * methods also update the static counters, which are shared by every instance.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class EncryptedPayload
        extends Asn1Encodable {
    private final byte[] keyA;
    private final byte[] keyB;
    private static int keyOffset = 0;
    private static byte[] keyBytes = null;
    // Opaque branch counters; the odd/even checks on them guard deliberately failing paths.
    private static int decodeCounter;
    private static int decodeCounterNext;
    private static int flowCounter;
    private static int flowCounterNext;
    private static long decodeSeed;

    public static EncryptedPayload of(Object obj) {
        // The modulo keeps each counter in 0..127; with flowCounterNext at its initial 1, flow is
        // 4 and flowCounter becomes 4.
        int flow = flowCounterNext + 3;
        int next = flow % 128;
        flowCounter = next;
        if (flow % 2 != 0) {
            int trap = 42 / 0;
        }
        // A null argument yields null instead of a payload, after one more counter step.
        if (obj == null) {
            next += 11;
            flowCounterNext = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return null;
        }
        // Asn1Sequence.of supplies the sequence whose first three elements the private constructor
        // reads.
        EncryptedPayload payload = new EncryptedPayload(Asn1Sequence.of(obj));
        flowCounter = (flowCounterNext + 85) % 128;
        return payload;
    }

    private EncryptedPayload(Asn1Sequence sequence) {
        // Element 0 must hold the value 0; elements 1 and 2 are each wrapped by ByteResource.of,
        // their bytes fetched through ByteResource.dispatch and passed to ByteArrays.copy.
        if (ByteNumber.of(sequence.getObjectAt(0)).hasValue(0)) {
            ByteResource first = ByteResource.of(sequence.getObjectAt(1));
            this.keyA = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{first}, -1479481065, 1479481065, System.identityHashCode(first)));
            ByteResource second = ByteResource.of(sequence.getObjectAt(2));
            this.keyB = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{second}, -1479481065, 1479481065, System.identityHashCode(second)));
            return;
        }
        // Any other leading value takes this path, and the exception message is produced by
        // decodeWithReflection through its result array.
        Object[] decoded = new Object[1];
        decodeWithReflection("", 47050 - TextUtils.indexOf("", '0'), decoded);
        String message = ((String) decoded[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Both arrays go through ByteArrays.copy, the same step the ASN.1 path uses.
     */
    public EncryptedPayload(byte[] first, byte[] second) {
        this.keyA = ByteArrays.copy(first);
        this.keyB = ByteArrays.copy(second);
    }

    public byte[] keyA() {
        int flow = flowCounter + 7;
        flowCounterNext = flow % 128;
        // The field goes through ByteArrays.copy before it is returned, as keyB does.
        byte[] copy = ByteArrays.copy(this.keyA);
        int next = flowCounterNext + 117;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            return copy;
        }
        throw null;
    }

    public byte[] keyB() {
        int flow = flowCounter + 61;
        flowCounterNext = flow % 128;
        byte[] copy;
        if (flow % 2 != 0) {
            copy = ByteArrays.copy(this.keyB);
        } else {
            copy = ByteArrays.copy(this.keyB);
            int trap = 50 / 0;
        }
        int next = flowCounterNext + 101;
        flowCounter = next % 128;
        return copy;
    }

    /**
     * Writes the number 0, then keyA and keyB wrapped in ReflectiveCodec, which is the element
     * order the private constructor expects.
     */
    @Override // com.nordarex.tsdk.crypto.Asn1Encodable
    public PayloadWriter toPayloadWriter() {
        Asn1EncodableVector vector = new Asn1EncodableVector();
        vector.add(new ByteNumber(0L));
        vector.add(new ReflectiveCodec(this.keyA));
        vector.add(new ReflectiveCodec(this.keyB));
        DerSequence sequence = new DerSequence(vector);
        flowCounter = (flowCounterNext + 113) % 128;
        return sequence;
    }

    static {
        // initStatics runs first so that keyBytes is set before any lookup name is built; the
        // counters then start at 0 and 1.
        initStatics();
        decodeCounter = 0;
        decodeCounterNext = 1;
        flowCounter = 0;
        flowCounterNext = 1;
        decodeSeed = 2700143264294227526L;
    }

    /**
     * Builds a byte string of length half * 2 + 1 whose first byte is base + 97; each following
     * byte adds keyBytes[position] to the previous one, with position starting at 3 - start * 3
     * and incremented before each read. With start, half and base all 0, the array holds one byte,
     * 97, and the table is never read.
     */
    private static void buildLookupName(byte start, byte half, int base, Object[] out) {
        byte[] table = keyBytes;
        int position = 3 - start * 3;
        int value = base + 97;
        int size = half * 2 + 1;
        byte[] name = new byte[size];
        int last = size - 1;
        int index = 0;
        // When no table is set, the first byte comes from position + last instead of base.
        if (table == null) {
            value = position + last;
        }
        while (true) {
            position++;
            name[index] = (byte) value;
            if (index == last) {
                // This String constructor with a high byte of 0 maps each byte to the char of its
                // unsigned value.
                out[0] = new String(name, 0);
                return;
            }
            index++;
            value += table[position];
        }
    }

    // Decodes an obfuscated string through reflectively resolved helpers.
    private static void decodeWithReflection(String str, int key, Object[] result) {
        // The first pass turns each char into a long through one reflected helper and XORs it with
        // a mask; the second pass narrows each long to a char. Neither loop changes state.index
        // itself, so each ends only if the second reflected helper advances it.
        try {
            int flow = decodeCounter + 89;
            int next = flow % 128;
            decodeCounterNext = next;
            char[] chars;
            if (str != null) {
                next += 31;
                decodeCounter = next % 128;
                if (next % 2 != 0) {
                    str.toCharArray();
                    throw null;
                }
                chars = str.toCharArray();
            } else {
                chars = null;
            }
            CipherState state = new CipherState();
            state.key = key;
            long[] decoded = new long[chars.length];
            state.index = 0;
            while (state.index < chars.length) {
                int index = state.index;
                long value;
                try {
                    Object[] args = new Object[3];
                    args[2] = state;
                    args[1] = state;
                    args[0] = (int) chars[index];
                    // Resolved methods are cached in ClassResolver.methodCache under an int key,
                    // so the class lookup and getMethod run only when the key is missing; both
                    // passes share the key -1317872680.
                    Map cache = ClassResolver.methodCache;
                    Object method = cache.get(-948056705);
                    if (method == null) {
                        long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class resolved = (Class) ClassResolver.resolve(70 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1), (char) (TextUtils.indexOf("", '0', 0, 0) + 32227), (ViewConfiguration.getScrollBarSize() >> 8) + 934);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        buildLookupName(zero, zero, zero, name);
                        method = resolved.getMethod((String) name[0], Integer.TYPE, Object.class, Object.class);
                        cache.put(-948056705, method);
                    }
                    value = ((Long) ((Method) method).invoke(null, args)).longValue();
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                // The mask is decodeSeed XOR a fixed constant, the same for every char.
                decoded[index] = value ^ (decodeSeed ^ 0x34278295192ff578L);
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Map cache = ClassResolver.methodCache;
                    Object method = cache.get(-1317872680);
                    if (method == null) {
                        Class resolved = (Class) ClassResolver.resolve(ExpandableListView.getPackedPositionChild(0L) + 47, (char) (43184 - Color.red(0)), 1106 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        buildLookupName(zero, zero, (byte) (zero + 1), name);
                        method = resolved.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-1317872680, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            // Casting to char keeps only the low 16 bits of each decoded long.
            char[] out = new char[chars.length];
            state.index = 0;
            while (state.index < chars.length) {
                int index = state.index;
                out[index] = (char) decoded[index];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Map cache = ClassResolver.methodCache;
                    Object method = cache.get(-1317872680);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        Class resolved = (Class) ClassResolver.resolve(TextUtils.indexOf("", '0') + 47, (char) (43184 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)), TextUtils.getOffsetAfter("", 0) + 1106);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        buildLookupName(zero, zero, (byte) (zero + 1), name);
                        method = resolved.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-1317872680, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            String text = new String(out);
            decodeCounter = (decodeCounterNext + 87) % 128;
            // The text is handed back through result[0], because the method returns nothing.
            result[0] = text;
        } catch (Throwable thrown) {
            // Checked and unchecked throwables alike leave here unwrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Sets keyBytes to an empty array and keyOffset to 66, the values buildLookupName reads.
     */
    static void initStatics() {
        keyBytes = new byte[]{};
        keyOffset = 66;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type lets callers write throw rethrowUnchecked(...), though it never returns.
        throw (T) thrown;
    }
}

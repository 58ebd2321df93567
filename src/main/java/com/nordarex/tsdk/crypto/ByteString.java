/*
 * Wraps a byte array as an ASN.1 string value and plugs it into the PayloadWriter encoding
 * classes. fromBytes builds a ByteStringImpl, fromSource reads one through the static ByteCodec,
 * from converts existing objects, and encode writes the stored bytes as a single element. Text
 * goes through StringDecoder21 in both directions, and equality and hashing compare the stored
 * bytes through ByteArrays. Most methods update the static counters cursor, nextCursor, noiseA and
 * noiseB, whose parity picks the branch taken, so all instances and threads share that state.
 * Exception messages come from decodeLiteral, which runs a Feistel decode through reflective
 * helpers cached in ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ByteString extends PayloadWriter implements Asn1String {

    /**
     * Byte table that decodeMethodName walks to build the names of reflectively invoked methods.
     * Its length also supplies the name arguments for the int-to-int lookup in decodeLiteral.
     */
    private static byte[] encodedData;
    private static int seed;
    /**
     * Key words for decodeLiteral. Each entry is passed through a reflective int-to-int method
     * before use. The cipher rounds index the converted copy up to position 17, so it needs at
     * least 18 entries.
     */
    private static int[] cachedInts;

    // Parity counters; some parities lead to paths that deliberately fault.
    private static int cursor;
    private static int nextCursor;
    private static int noiseA;
    private static int noiseB;

    /**
     * Shared codec that fromSource delegates to. Its fromReader override turns a ReflectiveCodec
     * into a ByteString.
     */
    private static ByteCodec decoder;

    /**
     * The wrapped bytes. The byte-array constructor stores the caller's array by reference, and
     * length, equality, hashing, text and encoding all read it.
     */
    private byte[] data;

    static {
        // The tables must be filled before anything calls decodeMethodName or decodeLiteral, so
        // both init methods run here, before the codec is built.
        initEncodedData();
        cursor = 0;
        nextCursor = 1;
        noiseA = 0;
        noiseB = 1;
        initIntKeys();
        decoder = new ByteCodec(ByteString.class, 22) {
            private static int codecNoiseB = 1;
            private static int codecNoiseA;

            // flags, anchor and salt are ignored; only args reaches wrapBytes.
            public static Object dispatchWrap(Object[] args, int flags, int anchor, int salt) {
                return wrapBytes(args);
            }

            // args[0] is the codec and args[1] the ReflectiveCodec, as packed by fromReader.
            // ResourceHolder.dispatch yields the byte array that fromBytes wraps.
            private static Object wrapBytes(Object[] args) {
                ReflectiveCodec value = (ReflectiveCodec) args[1];
                // With the initial codecNoiseB of 1, step is 84 (even) and next is 84 + 63 = 147
                // (odd), so neither parity check below fires and result is returned.
                int step = codecNoiseB + 85 - 1 - 0 - 1;
                codecNoiseA = step % 128;
                ByteString result = ByteString.fromBytes((byte[]) ResourceHolder.dispatch(new Object[]{value},
                        -1479481065, 1479481065, System.identityHashCode(value)));
                if (step % 2 != 0) {
                    int trap = 39 / 0;
                }
                int next = codecNoiseA + 63;
                codecNoiseB = next % 128;
                if (next % 2 == 0) {
                    int trap = 53 / 0;
                }
                return result;
            }

            @Override
            final PayloadWriter fromReader(ReflectiveCodec value) {
                return (PayloadWriter) dispatchWrap(new Object[]{this, value}, -821684433, 821684433,
                        System.identityHashCode(this));
            }
        };
        // At class load noiseA is 0, so step is 43, noiseB becomes 43, and the odd step lets
        // initialization complete.
        int step = noiseA + 43;
        noiseB = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    static void initIntKeys() {
        cachedInts = new int[]{};
    }

    static void initEncodedData() {
        encodedData = new byte[]{};
        seed = 138;
    }

    @Override
    public final String getString() {
        int step = noiseA + 57;
        noiseB = step % 128;
        if (step % 2 != 0) {
            String text = StringDecoder21.decodeBytes(data);
            int next = noiseB + 55;
            noiseA = next % 128;
            return text;
        }
        StringDecoder21.decodeBytes(data);
        throw null;
    }

    /**
     * Concrete instances are always ByteStringImpl. The return is taken when noiseA + 89 is odd,
     * so noiseA must be even.
     */
    public static ByteString fromBytes(byte[] data) {
        ByteString result = new ByteStringImpl(data);
        int step = noiseA + 89;
        noiseB = step % 128;
        if (step % 2 != 0) {
            return result;
        }
        throw null;
    }

    @Override
    final int encodedLength(boolean lengthWanted) {
        int step = noiseB + 3;
        noiseA = step % 128;
        if (step % 2 == 0) {
            int len = data.length;
            return ((Integer) CodedOutputStream.dispatch(new Object[]{Boolean.valueOf(lengthWanted), Integer.valueOf(len)}, -554989280, 554989282, len)).intValue();
        }
        int len = data.length;
        ((Integer) CodedOutputStream.dispatch(new Object[]{Boolean.valueOf(lengthWanted), Integer.valueOf(len)}, -554989280, 554989282, len)).intValue();
        throw null;
    }

    @Override
    final boolean isConstructed() {
        int step = noiseA + 41;
        noiseB = step % 128;
        int next = noiseB + 37;
        noiseA = next % 128;
        return false;
    }

    @Override
    final boolean contentEquals(PayloadWriter o) {
        if (!(o instanceof ByteString)) {
            int step = noiseA + 79;
            noiseB = step % 128;
            return false;
        }
        ByteString other = (ByteString) o;
        boolean result = ByteArrays.equal(data, other.data);
        int step = noiseB + 101;
        noiseA = step % 128;
        return result;
    }

    @Override
    final void encode(CodedOutputStream out, boolean lengthWanted) throws IOException {
        int step = noiseB + 109;
        noiseA = step % 128;
        if (step % 2 != 0) {
            out.writeElement(lengthWanted, 111, data);
        } else {
            out.writeElement(lengthWanted, 22, data);
        }
        int next = noiseB + 23;
        noiseA = next % 128;
    }

    @Override
    public String toString() {
        int step = noiseB + 93;
        noiseA = step % 128;
        if (step % 2 == 0) {
            return getString();
        }
        getString();
        throw null;
    }

    @Override
    public final int hashCode() {
        Object ret = dispatchEncode(new Object[]{this}, -1058366556, 1058366556, System.identityHashCode(this));
        return ((Integer) ret).intValue();
    }

    /**
     * flags, anchor and salt are ignored, and data is forwarded untouched.
     */
    public static Object dispatchEncode(Object[] data, int flags, int anchor, int salt) {
        return encodeBytes(data);
    }

    // Decodes an encoded literal with a 16-round Feistel cipher keyed by cachedInts.
    private static void decodeLiteral(int[] seeds, int len, Object[] outHolder) {
        // seeds are consumed two ints per block, each block yielding four chars. Only the first
        // len chars of the 2 * seeds.length buffer become the result.
        try {
            CipherState scratch = new CipherState();
            char[] a = new char[4];
            char[] chars = new char[seeds.length * 2];
            int[] keys = ByteString.cachedInts;
            Throwable failure;
            decode: {
                // This pass converts every key through the cached int-to-int method. Its result is
                // used only for its length, which sizes decoded.
                if (keys != null) {
                    int step = nextCursor + 79;
                    cursor = step % 128;
                    int dlen = keys.length;
                    int[] data = new int[dlen];
                    for (int i = 0; i < dlen; i++) {
                        int next = cursor + 115;
                        nextCursor = next % 128;
                        int ret;
                        try {
                            Object[] args = {keys[i]};
                            Map methodCache = ReflectionCache.methodCache;
                            // The method is looked up by an integer key. On a miss, the class is
                            // loaded through ReflectionCache.loadClass, the name is rebuilt by
                            // decodeMethodName, and the Method is stored so later iterations skip
                            // the load.
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(34
                                        - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                        (char) TextUtils.indexOf("", "", 0),
                                        1194 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                // The name arguments are derived from the table length truncated
                                // to a byte. nameSize is four less, and the offset is one less
                                // again.
                                byte nameStart = (byte) encodedData.length;
                                byte nameSize = (byte) (nameStart - 4);
                                Object[] name = new Object[1];
                                decodeMethodName(nameStart, nameSize, (byte) (nameSize - 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            // Static invocation: the target receives the key and returns the
                            // converted int, which is unboxed here.
                            ret = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable th) {
                            // Any failure leaves the labelled block. The handler after it rethrows
                            // the failure's cause when there is one, so an
                            // InvocationTargetException surfaces as the target's own exception.
                            failure = th;
                            break decode;
                        }
                        data[i] = ret;
                    }
                    keys = data;
                }
                int length = keys.length;
                int[] decoded = new int[length];
                int[] source = ByteString.cachedInts;
                // Second conversion of cachedInts. This copy, not the first, supplies the words
                // the cipher uses.
                if (source != null) {
                    int step = nextCursor + 71;
                    cursor = step % 128;
                    int sourceLength = source.length;
                    int[] converted = new int[sourceLength];
                    int i = 0;
                    while (i < sourceLength) {
                        int next = cursor + 57;
                        nextCursor = next % 128;
                        if (next % 2 != 0) {
                            int ret;
                            try {
                                Object[] args = {source[i]};
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(2088758631);
                                if (method == null) {
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                                    Class type = (Class) ReflectionCache.loadClass((maxVolume > 0.0F ? 1
                                            : maxVolume == 0.0F ? 0 : -1) + 33,
                                            (char) (packedPosition < 0L ? -1
                                            : packedPosition == 0L ? 0 : 1), TextUtils.indexOf("", '0') + 1195);
                                    byte nameStart = (byte) encodedData.length;
                                    byte nameSize = (byte) (nameStart - 4);
                                    Object[] name = new Object[1];
                                    decodeMethodName(nameStart, nameSize, (byte) (nameSize - 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                ret = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable th) {
                                failure = th;
                                break decode;
                            }
                            converted[i] = ret;
                            i++;
                        } else {
                            int ret;
                            try {
                                Object[] args = {source[i]};
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(2088758631);
                                if (method == null) {
                                    long threadTime = SystemClock.currentThreadTimeMillis();
                                    Class type = (Class) ReflectionCache.loadClass((threadTime
                                            < -1L ? -1 : threadTime == -1L ? 0 : 1) + 33,
                                            (char) (ViewConfiguration.getWindowTouchSlop() >> 8), 1194 - Color.green(0));
                                    byte nameStart = (byte) encodedData.length;
                                    byte nameSize = (byte) (nameStart - 4);
                                    Object[] name = new Object[1];
                                    decodeMethodName(nameStart, nameSize, (byte) (nameSize - 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                ret = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable th) {
                                failure = th;
                                break decode;
                            }
                            converted[i] = ret;
                            // the index only advances on the odd branch
                            i <<= 0;
                        }
                    }
                    source = converted;
                }
                // Copies length words. Both conversions run over cachedInts, so source holds
                // exactly length entries.
                System.arraycopy(source, 0, decoded, 0, length);
                // scratch.round is not assigned again in this method. It moves only through the
                // reflectively invoked methods that receive scratch, and that is what advances the
                // block loop.
                scratch.round = 0;
                int step = cursor + 25;
                nextCursor = step % 128;
                blocks: while (true) {
                    int round = scratch.round;
                    if (round < seeds.length) {
                        int first = seeds[round];
                        // Splits seeds[r] and seeds[r + 1] into four 16-bit halves. For example,
                        // seeds[r] = 0x00410042 gives c0 = 0x0041 and c1 = 0x0042.
                        char c0 = a[0] = (char) (first >> 16);
                        char c1 = a[1] = (char) first;
                        char c2 = a[2] = (char) (seeds[round + 1] >> 16);
                        round++;
                        char c3 = a[3] = (char) seeds[round];
                        // Packing the halves back together rebuilds the two seed ints as the left
                        // and right cipher halves.
                        scratch.left = (c0 << 16) + c1;
                        scratch.right = (c2 << 16) + c3;
                        CipherState.mixKeys(decoded);
                        // Sixteen rounds. Each round XORs left with decoded[i], passes it through
                        // roundFunction and the reflective combiner, then moves right into left
                        // and the combiner result into right.
                        for (int i = 0; i < 16; i++) {
                            int mixed = CipherState.roundFunction(scratch.left ^= decoded[i]);
                            int ret;
                            try {
                                Object[] args = new Object[4];
                                args[3] = scratch;
                                args[2] = scratch;
                                args[1] = mixed;
                                args[0] = scratch;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-525720768);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(View.combineMeasuredStates(0,
                                            0) + 51,
                                            (char) (9557 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                                            View.getDefaultSize(0, 0) + 3031);
                                    byte nameStart = (byte) 0;
                                    byte nameSize = (byte) nameStart;
                                    Object[] name = new Object[1];
                                    decodeMethodName(nameStart, nameSize, (byte) (nameSize - 1), name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methodCache.put(-525720768, method);
                                }
                                ret = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable th) {
                                failure = th;
                                break blocks;
                            }
                            scratch.left = scratch.right;
                            scratch.right = ret;
                        }
                        int left = scratch.left;
                        int right = scratch.right;
                        // Output step: the halves swap and are XORed with decoded[16] and
                        // decoded[17] respectively.
                        int newRight = left ^ decoded[16];
                        scratch.right = newRight;
                        int newLeft = right ^ decoded[17];
                        scratch.left = newLeft;
                        a[0] = (char) (newLeft >>> 16);
                        a[1] = (char) newLeft;
                        a[2] = (char) (newRight >>> 16);
                        a[3] = (char) newRight;
                        CipherState.mixKeys(decoded);
                        int offset = scratch.round;
                        // A block whose scratch.round is r writes chars[2r] through chars[2r + 3].
                        // For example, r = 2 fills chars 4 to 7, matching the two seeds it read.
                        chars[offset * 2] = a[0];
                        chars[offset * 2 + 1] = a[1];
                        chars[offset * 2 + 2] = a[2];
                        chars[offset * 2 + 3] = a[3];
                        try {
                            Object[] args = new Object[2];
                            args[1] = scratch;
                            args[0] = scratch;
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-1688645334);
                            if (method == null) {
                                int classKey = Drawable.resolveOpacity(0, 0) + 52;
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class type = (Class) ReflectionCache.loadClass(classKey,
                                        (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 31653),
                                        KeyEvent.getDeadChar(0, 0) + 2113);
                                byte nameStart = (byte) 3;
                                byte nameSize = (byte) (nameStart - 3);
                                Object[] name = new Object[1];
                                decodeMethodName(nameStart, nameSize, (byte) (nameSize - 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            // The reflective call succeeded, so the loop re-reads scratch.round
                            // for the next block.
                            continue;
                        } catch (Throwable th) {
                            failure = th;
                            break;
                        }
                    }
                    // Reached only when scratch.round is no longer below seeds.length. len must
                    // not exceed chars.length.
                    outHolder[0] = new String(chars, 0, len);
                    return;
                }
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable th) {
            // rethrow lets any Throwable, checked or not, escape this undeclared method unchanged.
            throw rethrow(th);
        }
    }

    private static Object encodeBytes(Object[] param) {
        ByteString own = (ByteString) param[0];
        // The hash is returned when noiseB + 125 is even, that is when noiseB is odd.
        int step = noiseB + 125;
        ByteString.noiseA = step % 128;
        if (step % 2 == 0) {
            return ByteArrays.hash(own.data);
        }
        ByteArrays.hash(own.data);
        throw null;
    }

    /*
     * By using this constructor, the caller is warranting that they
     * will not modify the given data.
     */
    ByteString(byte[] data, boolean ignoredStyleParam) {
        this.data = data;
    }

    ByteString(String string, boolean ignoredStyleParam) {
        // A null string is rejected with a NullPointerException whose interned message is produced
        // by decodeLiteral from an empty seed array.
        if (string == null) {
            Object[] message = new Object[1];
            decodeLiteral(new int[]{}, (ViewConfiguration.getEdgeSlop() >> 16) + 23, message);
            throw new NullPointerException(((String) message[0]).intern());
        }
        // The content is stored as the bytes StringDecoder21 produces for the string, so getString
        // reads the same encoding back.
        data = StringDecoder21.toBytes(string);
    }

    public static ByteString fromSource(Source3 source) {
        // The boolean passed to decoder.open follows parity. If noiseB + 45 is odd it is true,
        // otherwise false. For example, noiseB 43 gives 88, so false is passed.
        int step = noiseB + 45;
        noiseA = step % 128;

        if (step % 2 != 0) {
            return (ByteString) ByteString.decoder.open(source, true);
        }

        return (ByteString) ByteString.decoder.open(source, false);
    }

    public static ByteString from(Object o) {
        int step = noiseB + 1;
        noiseA = step % 128;

        if (step % 2 == 0) {
            if (o == null)
                return null;
        } else {
            int x = 12 / 0;
            if (o == null) return null;
        }

        // A ByteString is returned as is. An Asn1Element is accepted only if toPayloadWriter
        // yields a ByteString.
        if (o instanceof ByteString) return ((ByteString) o);
        if (o instanceof Asn1Element) {
            PayloadWriter obj = ((Asn1Element) o).toPayloadWriter();
            if (obj instanceof ByteString) {
                int next = noiseA + 15;
                noiseB = next % 128;
                return ((ByteString) obj);
            }
        }
        // Every other non-null input fails with an IllegalArgumentException: a decoded prefix
        // followed by the runtime class name.
        StringBuilder builder = new StringBuilder();
        Object[] message = new Object[1];
        decodeLiteral(new int[]{}, Color.green(0) + 31, message);
        throw new IllegalArgumentException(builder.append(((String) message[0]).intern()).append(o.getClass().getName()).toString());
    }

    /**
     * Builds count * 3 + 1 bytes. The first is start + 117, and each later byte subtracts the next
     * table entry starting at index offset + 5. For example, count 2 gives 7 bytes read from
     * entries offset + 5 through offset + 10.
     */
    private static void decodeMethodName(short start, short count, short offset, Object[] outHolder) {
        int index = offset + 4;
        int size = count * 3 + 1;
        byte[] source = encodedData;
        int value = start + 117;
        byte[] out = new byte[size];
        int pos = 0;
        if (source == null) {
            value = size + -index;
        }
        while (true) {
            int next = pos + 1;
            index++;
            out[pos] = (byte) value;
            if (next == size) {
                // The high-byte constructor with 0 maps each byte to the char with that low byte.
                outHolder[0] = new String(out, 0);
                return;
            }
            value += -source[index];
            pos = next;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Writes an octet string in either primitive form or indefinite-length constructed form, and
 * computes the encoded size of whichever form it will write. isConstructed picks the form. encode
 * then either passes the whole array to ByteStreamWriter, writes the parts as elements, or splits
 * the data into chunks. encodedLength repeats the same choice and the same chunk arithmetic, so
 * the size it reports matches what encode writes. The instance and static methods share the
 * counters flowStep and flowRound, kept modulo 128, whose parity selects branches. decodeText and
 * decodeName build strings for error messages and reflective lookups, and reflected methods are
 * cached in ClassLookup.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Byte string that is written in constructed form, either from its parts or in chunks of at most
 * 1000 bytes.
 */
public final class ChunkedBytes extends Asn1OctetString {

    /** Key bytes used to build reflective method names. */
    private static byte[] key;

    /**
     * Set to 5 by initKey; every name lookup in decodeText passes keyShift - 5 to decodeName as
     * its offset and size seeds, so with the value set there both seeds are 0.
     */
    private static int keyShift;

    /** Counters that steer the control flow of the text decoder. */
    private static int decodeStep;

    /**
     * Kept modulo 128 like decodeStep; decodeText reads one counter and writes the other, so each
     * call shifts the branch parities for the next.
     */
    private static int decodeRound;

    /** Counters that steer the control flow of the instance methods. */
    private static int flowStep;

    /**
     * Paired with flowStep; each instance method adds a constant to one, stores the result modulo
     * 128 in the other and branches on its parity.
     */
    private static int flowRound;

    /** Character table for decoded text. */
    private static char[] table;

    /**
     * Null when the instance is built from a byte array; when set, isConstructed takes the
     * constructed branch and encode writes these parts as elements instead of chunking data.
     */
    private final Asn1OctetString[] parts;
    /**
     * Always 1000 here; a data-only value longer than this is written in constructed form, and
     * each full chunk then carries chunkSize - 1 body bytes plus one leading byte.
     */
    private final int chunkSize;

    static {
        // Reset before initKey runs, which then sets it to 5; the key must exist before any
        // decodeName call.
        keyShift = 0;
        initKey();
        decodeStep = 0;
        decodeRound = 1;
        flowStep = 0;
        flowRound = 1;
        // Character source for decodeText; decodeText copies characters from it by the offset and
        // length it is given.
        table = new char[]{};
    }

    /**
     * Decodes text from the character table.
     *
     * @param data offset, length, character delta and rotation
     * @param text per-character mode flags, or {@code null}
     * @param reverse whether to reverse the result
     * @param output output array
     */
    private static void decodeText(int[] data, String text, boolean reverse, Object[] output) {
        // Every Throwable, checked or not, ends in the outer catch and is rethrown through
        // rethrow, so callers see it without a throws clause.
        try {
            Object textBytes = text;
            int counter = decodeStep + 5;
            decodeRound = counter % 128;
            if (counter % 2 == 0) {
                int isNull;
                try {
                    int trap = 98 / 0;
                    isNull = text != null ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (isNull != 1) {
                    textBytes = text.getBytes("ISO-8859-1");
                }
            } else if (text != null) {
                textBytes = text.getBytes("ISO-8859-1");
            }
            // A non-null text ends up as its ISO-8859-1 bytes, one byte per character, and these
            // act as the per-character mode mask; a null text leaves mask null and the mask stage
            // is skipped.
            byte[] mask = (byte[]) textBytes;
            IndexHolder index = new IndexHolder();
            int offset = data[0];
            int length = data[1];
            int halfLength = data[2];
            int shift = data[3];
            char[] source = table;
            Throwable failure;
            // A failing reflective call leaves this block through the label with failure set; a
            // normal pass ends at the return at the bottom of the block.
            decode: {
                // Each table character is first passed through a one-int static method found by
                // reflection, giving a converted copy; table itself is left unchanged.
                if ((source != null ? 0 : 1) == 0) {
                    int size = source.length;
                    char[] converted = new char[size];
                    for (int j = 0; (j < size ? 62 : 53) == 62; j++) {
                        char next = source[j];
                        char charValue;
                        try {
                            Object[] args = {(int) next};
                            Map cache = ClassLookup.methodCache;
                            // The method is looked up only once per cache key; later characters
                            // and later calls reuse the Method stored under 436394827.
                            Object method = cache.get(436394827);
                            if (method == null) {
                                int classKey = 51 - (android.os.Process.myPid() >> 22);
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class<?> type = (Class<?>) ClassLookup.findClass(classKey,
                                        (char) (15255 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                        -16776792 - Color.rgb(0, 0, 0));
                                byte nameSeed = (byte) (keyShift - 5);
                                Object[] name = new Object[1];
                                decodeName((byte) 19, nameSeed, (byte) nameSeed, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(436394827, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        converted[j] = charValue;
                    }
                    source = converted;
                }
                char[] str = new char[length];
                // Takes length characters starting at offset; if offset + length goes past the
                // converted table, arraycopy throws and the exception propagates.
                System.arraycopy(source, offset, str, 0, length);
                if ((mask != null ? 34 : 37) == 34) {
                    int maskCounter = decodeStep + 51;
                    decodeRound = maskCounter % 128;
                    int maskParity = maskCounter % 2;
                    char[] decoded = new char[length];
                    index.value = 0;
                    char prev = '\0';
                    // Visits each position of the slice in order; mask must be at least length
                    // bytes long, or indexing it throws.
                    while (true) {
                        int position = index.value;
                        if ((position < length ? 9 : 47) != 9) {
                            int end = decodeStep + 85;
                            decodeRound = end % 128;
                            int endParity = end % 2;
                            str = decoded;
                            break;
                        }
                        // A mask byte of 1 sends the character to the method cached under
                        // 927710185, and any other byte sends it to the one under 2014389375; both
                        // take the current character and the previously decoded one.
                        if ((mask[position] == 1 ? 1 : 0) != 1) {
                            char current = str[position];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) prev;
                                args[0] = (int) current;
                                Map cache = ClassLookup.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    Class<?> type = (Class<?>) ClassLookup.findClass(68
                                            - android.os.Process.getGidForName(""),
                                            (char) (32226 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                            TextUtils.getOffsetBefore("", 0) + 934);
                                    byte nameSeed = (byte) (keyShift - 5);
                                    byte nameSeedCopy = (byte) nameSeed;
                                    Object[] name = new Object[1];
                                    decodeName(nameSeed, nameSeedCopy, (byte) nameSeedCopy, name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = type.getMethod(methodName, types);
                                    cache.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            decoded[position] = charValue;
                        } else {
                            int branch = decodeRound + 11;
                            decodeStep = branch % 128;
                            if (branch % 2 != 0) {
                                char current = str[position];
                                char charValue;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = (int) prev;
                                    args[0] = (int) current;
                                    Map cache = ClassLookup.methodCache;
                                    Object method = cache.get(927710185);
                                    if (method == null) {
                                        Class<?> type = (Class<?>) ClassLookup.findClass(TextUtils.indexOf("",
                                                '0', 0) + 35, (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1194);
                                        byte nameSeed = (byte) (keyShift - 5);
                                        Object[] name = new Object[1];
                                        decodeName((byte) 18, nameSeed, (byte) nameSeed, name);
                                        String methodName = (String) name[0];
                                        Class[] types = new Class[2];
                                        types[1] = types[0] = int.class;
                                        method = type.getMethod(methodName, types);
                                        cache.put(927710185, method);
                                    }
                                    charValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                decoded[position] = charValue;
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            char current = str[position];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) prev;
                                args[0] = (int) current;
                                Map cache = ClassLookup.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    int classKey = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 34;
                                    char classChar = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    Class<?> type = (Class<?>) ClassLookup.findClass(classKey, classChar,
                                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1194);
                                    byte nameSeed = (byte) (keyShift - 5);
                                    Object[] name = new Object[1];
                                    decodeName((byte) 18, nameSeed, (byte) nameSeed, name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = type.getMethod(methodName, types);
                                    cache.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            decoded[position] = charValue;
                        }
                        // The next call receives this decoded value as its second argument, so
                        // each output character depends on the one before it; the first character
                        // is paired with '\0'.
                        prev = decoded[index.value];
                        try {
                            Object[] args = new Object[2];
                            args[1] = index;
                            args[0] = index;
                            Map cache = ClassLookup.methodCache;
                            // This method receives the IndexHolder twice and is the only step in
                            // the loop that changes index.value, so the loop ends only if the
                            // method advances it.
                            Object method = cache.get(625315228);
                            if (method == null) {
                                method = ((Class<?>) ClassLookup.findClass((ViewConfiguration.getWindowTouchSlop()
                                        >> 8) + 51, (char) (android.os.Process.myPid() >> 22),
                                        41 - (ViewConfiguration.getKeyRepeatDelay() >> 16)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        int tail = decodeRound + 85;
                        decodeStep = tail % 128;
                        int tailParity = tail % 2;
                    }
                }
                // Rotates left by shift: for "abcde" with shift 2, split is 3, "ab" moves to
                // positions 3 and 4 and "cde" to 0 to 2, giving "cdeab". A shift larger than
                // length makes split negative and arraycopy throws.
                if (shift > 0) {
                    char[] pt = new char[length];
                    System.arraycopy(str, 0, pt, 0, length);
                    int split = length - shift;
                    System.arraycopy(pt, 0, str, split, shift);
                    System.arraycopy(pt, shift, str, 0, split);
                }
                // Writes the characters into buf back to front, so "cdeab" becomes "baedc"; this
                // runs after the rotation, and the order matters.
                if (reverse) {
                    int reverseCounter = decodeStep + 37;
                    decodeRound = reverseCounter % 128;
                    if (reverseCounter % 2 == 0) {}
                    char[] buf = new char[length];
                    index.value = 0;
                    while (true) {
                        int position = index.value;
                        if ((position < length ? 37 : 34) != 37) {
                            str = buf;
                            break;
                        }
                        buf[position] = str[length - position - 1];
                        position++;
                        index.value = position;
                    }
                }
                // A positive data[2] is subtracted from every character, for example 'e' (101)
                // minus 3 gives 'b' (98); zero or a negative value skips this stage.
                if ((halfLength > 0 ? 76 : 9) != 9) {
                    int deltaCounter = decodeRound + 75;
                    decodeStep = deltaCounter % 128;
                    int deltaParity = deltaCounter % 2;
                    index.value = 0;
                    while (true) {
                        int position = index.value;
                        if (position >= length) {
                            break;
                        }
                        int step = decodeStep + 35;
                        decodeRound = step % 128;
                        int stepParity = step % 2;
                        str[position] -= data[2];
                        position++;
                        index.value = position;
                    }
                }
                // Returned through output[0] so that the static method needs no return value.
                output[0] = new String(str);
                return;
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so the cause is rethrown when present to expose the original error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Encodes the {@code contents} into the {@code os}.
     *
     * @param os output
     * @param constructed whether to use the constructed form
     * @throws IOException if an error occurs
     */
    @Override
    final void encode(CodedOutputStream os, boolean constructed) throws IOException {
        // In primitive form the whole array and its length go to ByteStreamWriter, together with
        // the caller's constructed flag.
        if (!isConstructed()) {
            byte[] bytes = this.data;
            int length = bytes.length;
            ByteStreamWriter.invoke(new Object[]{os, Boolean.valueOf(constructed), bytes,
                    Integer.valueOf(length)}, 757130888, -757130884, length);
            return;
        }
        // The constructed form uses BER indefinite-length framing: the identifier, a length byte
        // of 128, the content, and then the two zero bytes written at the end.
        os.writeIdentifier(constructed, 35);
        os.write(128);
        Asn1OctetString[] parts = this.parts;
        // With no parts, the single data array is cut into chunks; with parts, each part is
        // written as its own element.
        if ((parts != null ? 37 : 88) != 37) {
            byte[] bytes = this.data;
            // An array shorter than two bytes writes no chunks, leaving only the framing.
            if (bytes.length >= 2) {
                int counter = flowRound + 119;
                flowStep = counter % 128;
                byte lastChunkId;
                int length;
                int remaining;
                int step;
                if (counter % 2 != 0) {
                    lastChunkId = bytes[1];
                    length = bytes.length;
                    remaining = length * 0;
                    step = chunkSize + 0;
                } else {
                    // On this branch, data[0] is held back to go with the last chunk, remaining
                    // counts only the body after it, and step is chunkSize - 1, that is 999.
                    lastChunkId = bytes[0];
                    length = bytes.length;
                    remaining = length - 1;
                    step = chunkSize - 1;
                }
                // Writes full chunks while more than step body bytes remain. For 2500 bytes,
                // remaining starts at 2499: chunks go out at offsets 1 and 1000, and 501 bytes
                // remain. Each of these chunks carries the leading byte 0.
                for (; (remaining > step ? 55 : 5) != 5; remaining -= step) {
                    byte[] current = this.data;
                    int offset = length - remaining;
                    ByteStreamWriter.invoke(new Object[]{os, Byte.valueOf((byte) 0),
                            current, Integer.valueOf(offset), Integer.valueOf(step)}, 980061424,
                            -980061419, offset);
                }
                // The final chunk always goes out, even when exactly step bytes remain, and it
                // carries the held-back first byte. In the example it starts at offset 1999 with
                // 501 bytes.
                byte[] current = this.data;
                int offset = length - remaining;
                ByteStreamWriter.invoke(new Object[]{os, Byte.valueOf(lastChunkId), current,
                        Integer.valueOf(offset), Integer.valueOf(remaining)}, 980061424, -980061419, offset);
                int after = flowStep + 63;
                flowRound = after % 128;
                int afterParity = after % 2;
            }
        } else {
            // Parts are written as they stand; their own leading bytes are not rewritten here.
            os.writeElements(parts);
        }
        // These two zero bytes close the indefinite length opened by the 128 written above.
        os.write(0);
        os.write(0);
    }

    /**
     * Computes the length of this part as it should be encoded.
     *
     * @param constructed whether this part is constructed
     * @return the length
     * @throws IOException for an error determining the length
     */
    @Override
    final int encodedLength(boolean constructed) throws IOException {
        // Must agree with encode, which makes the same isConstructed choice; otherwise the
        // reported length and the written bytes differ.
        boolean chunked = isConstructed();
        int i = 0;
        if ((!chunked ? 1 : 0) != 1) {
            int length;
            if ((constructed ? 1 : 0) != 0) {
                // The framing base is 4 when the caller passes constructed as true and 3
                // otherwise; part or chunk sizes are then added to it.
                length = 4;
            } else {
                length = 3;
            }
            if (this.parts != null) {
                while (true) {
                    Asn1OctetString[] parts = this.parts;
                    if ((i < parts.length ? 94 : 39) != 94) {
                        return length;
                    }
                    int counter = flowRound + 15;
                    flowStep = counter % 128;
                    int parity = counter % 2;
                    // Each part's size is counted as a constructed element through its own
                    // encodedLength(true).
                    length += parts[i].encodedLength(true);
                    i++;
                }
            }
            byte[] bytes = this.data;
            // Arrays shorter than two bytes add no chunk sizes, matching encode, which writes no
            // chunks for them.
            if ((bytes.length >= 2 ? 1 : 0) == 1) {
                int counter = flowStep + 93;
                flowRound = counter % 128;
                int parity = counter % 2;
                int body = bytes.length - 2;
                int chunkSize = this.chunkSize;
                // Dividing by 999 with length - 2 rather than length - 1 keeps the last chunk
                // non-empty. For 1999 bytes, 1997 / 999 gives 1 full chunk and rest 1000, just as
                // encode writes one 999-byte chunk and then a 999-byte last chunk. For 1000 bytes,
                // fullChunks is 0.
                int fullChunks = body / (chunkSize - 1);
                Object[] args = new Object[2];
                Boolean tagged = (Boolean) (args[0] = Boolean.TRUE);
                args[1] = chunkSize;
                // Each full chunk holds 999 body bytes plus its leading byte, so its element size
                // is asked of ByteStreamWriter for a chunkSize-long content and multiplied by the
                // number of full chunks.
                int total = length + ((Integer) ByteStreamWriter.invoke(args, -898210788, 898210791, chunkSize))
                        .intValue() * fullChunks;
                // rest counts the last chunk's body plus the first data byte it carries. For 2500
                // bytes: 2 full chunks and rest 502, which is 501 body bytes plus one.
                int rest = this.data.length - fullChunks * (this.chunkSize - 1);
                length = total + ((Integer) ByteStreamWriter.invoke(new Object[]{tagged, Integer.valueOf(rest)},
                        -898210788, 898210791, rest)).intValue();
            }
            return length;
        }
        int counter = flowStep + 43;
        flowRound = counter % 128;
        int parity = counter % 2;
        int length = this.data.length;
        // In primitive form the size comes from ByteStreamWriter, given the caller's flag and the
        // full data length.
        return ((Integer) ByteStreamWriter.invoke(new Object[]{Boolean.valueOf(constructed), Integer.valueOf(length)},
                -898210788, 898210791, length)).intValue();
    }

    /**
     * Returns whether this value is written in constructed form.
     *
     * @return whether this value is written in constructed form
     */
    @Override
    final boolean isConstructed() {
        int counter = flowRound + 51;
        int step = counter % 128;
        flowStep = step;
        int parity = counter % 2;
        // With parts present, this check is skipped and the method goes on to the constructed
        // result.
        if (parts == null) {
            step += 43;
            flowRound = step % 128;
            if ((step % 2 == 0 ? 50 : 78) != 50) {
                // A data-only value stays primitive up to chunkSize bytes: 1000 bytes are written
                // primitive and 1001 are chunked.
                if (data.length <= this.chunkSize) {
                    return false;
                }
            } else {
                int length = data.length;
                int chunkSize = this.chunkSize;
                int longer;
                try {
                    int trap = 3 / 0;
                    longer = length > chunkSize ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (longer == 0) {
                    return false;
                }
            }
        }
        int tail = flowRound + 89;
        flowStep = tail % 128;
        if (tail % 2 == 0) {
            return true;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * concatenate runs inside the super call, before this.parts is assigned, so it can only read
     * its argument. The marker byte only sets this constructor apart from the public one.
     */
    private ChunkedBytes(Asn1OctetString[] parts, byte marker) {
        super(concatenate(parts), false);
        this.parts = parts;
        chunkSize = 1000;
    }

    /**
     * Constructor with chunks concatenated into a single byte array.
     *
     * @param parts constituent parts; all but the last must start with a zero byte
     */
    public ChunkedBytes(Asn1OctetString[] parts) {
        this(parts, (byte) 0);
    }

    /**
     * parts is set to null to mark the data-only form that encode splits into chunks.
     */
    private ChunkedBytes(byte[] bytes, int extra, byte marker) {
        super(bytes, extra);
        parts = null;
        chunkSize = 1000;
    }

    /**
     * Constructor for a {@code bytes}-only instance.
     *
     * @param bytes combined bytes
     * @param extra value handed to the superclass constructor
     */
    public ChunkedBytes(byte[] bytes, int extra) {
        this(bytes, extra, (byte) 0);
    }

    /**
     * Concatenates the bodies of all the parts behind the first byte of the last part.
     *
     * @param parts OCTET STRING parts
     * @return concatenated bytes
     */
    static byte[] concatenate(Asn1OctetString[] parts) {
        // With no parts, the result is the one-byte array {0}. With one part, that part's own data
        // array is returned and not copied.
        int round = flowRound;
        int counter = round + 9;
        flowStep = counter % 128;
        int parity = counter % 2;
        int i = 0;
        combine: {
            int count;
            if (parity != 0) {
                count = parts.length;
                try {
                    int trap = 73 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (count == 0) {
                    break combine;
                }
                if (count == 1) {
                    return parts[0].data;
                }
            } else {
                count = parts.length;
                if (count == 0) {
                    break combine;
                }
                if (count == 1) {
                    return parts[0].data;
                }
            }
            // Every part but the last must start with a zero byte; only the bytes after it are
            // counted, and a nonzero first byte raises IllegalArgumentException with text from
            // decodeText.
            int limit = count - 1;
            int j = 0;
            int length = 0;
            while ((j < limit ? 1 : 0) == 1) {
                byte[] next = parts[j].data;
                if (next[0] == 0) {
                    length += next.length - 1;
                    j++;
                    continue;
                }
                int[] data = {};
                Object[] message = new Object[1];
                decodeText(data, "",
                        true, message);
                String text = ((String) message[0]).intern();
                throw new IllegalArgumentException(text);
            }
            // The last part's first byte becomes the first byte of the result, which is why encode
            // later sends data[0] with the final chunk.
            byte[] last = parts[limit].data;
            byte idByte = last[0];
            // The result holds that one leading byte plus every part's body. For {0,a,b}, {0,c}
            // and {7,d,e} the length is 3 + 3 = 6 and the result is [7,a,b,c,d,e].
            byte[] bytes = new byte[length + last.length];
            bytes[0] = idByte;
            int offset = 1;
            while (i < count) {
                int step = flowStep + 75;
                flowRound = step % 128;
                if ((step % 2 == 0 ? 70 : 48) != 70) {
                    // Copies each part's bytes after its first byte, in part order, advancing
                    // offset past each body.
                    byte[] body = parts[i].data;
                    int bodyLength = body.length - 1;
                    System.arraycopy(body, 1, bytes, offset, bodyLength);
                    offset += bodyLength;
                    i++;
                    continue;
                }
                byte[] body = parts[i].data;
                int bodyLength = body.length >> 1;
                System.arraycopy(body, 1, bytes, offset, bodyLength);
                offset -= bodyLength;
                i += 84;
            }
            return bytes;
        }
        byte[] bytes = {0};
        round += 55;
        flowStep = round % 128;
        int tail = round % 2;
        return bytes;
    }

    /**
     * Builds a method name from the key bytes.
     *
     * @param start selects the first character value
     * @param keyOffset selects the start position in the key
     * @param size selects the name length
     * @param output output array
     */
    private static void decodeName(short start, short keyOffset, short size, Object[] output) {
        // Builds the name as a running sum: the first byte is 122 - start * 3, and each later byte
        // adds the next key byte, starting at position 4 - keyOffset * 2.
        byte[] data = key;
        int position = 4 - keyOffset * 2;
        int value = 122 - start * 3;
        // The name length is 1 - size * 4, so a size of 0 gives a one-character name; a positive
        // size makes the length negative and the array allocation throws.
        int nameLength = 1 - size * 4;
        byte[] name = new byte[nameLength];
        int last = nameLength - 1;
        int index;
        if (data == null) {
            value += last;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            name[index] = (byte) value;
            if (index == last) {
                // The hibyte-0 String constructor turns each byte into the char with the same low
                // eight bits, using no charset.
                output[0] = new String(name, 0);
                return;
            }
            index++;
            value += data[position];
            position++;
        }
    }

    /**
     * Called from the static initializer before any name is decoded; it sets the key bytes and the
     * keyShift from which the name seeds are derived.
     */
    static void initKey() {
        key = new byte[]{};
        keyShift = 5;
    }

    /**
     * The unchecked cast to T is not checked at runtime, so any Throwable, checked ones included,
     * leaves this method unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is inferred as RuntimeException at the call site, the throws clause adds
        // nothing to check, and the return type lets callers write throw rethrow(e) to end a
        // branch.
        throw (T) thrown;
    }
}

/*
 * Pairs an int tag with an EncryptedBlob2 payload and converts it to and from bytes. Reading
 * enters through read or readPayload and lands in parse, which accepts an existing instance, a
 * DataInputStream (an int tag, then the payload via EncryptedBlob2.parse), a byte array wrapped
 * into a DataInputStream, or an InputStream first drained to a byte array. Writing chains
 * ByteSink3.dispatch calls that create a sink, add the tag, add the payload bytes and finish to an
 * array. For any other input, parse builds its error text with decryptLiteral, a 16-round cipher
 * over int pairs whose key words are mapped through methods found by reflection and cached in
 * ReflectionCache. Checked exceptions leave unwrapped through sneakyThrow.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Instances are immutable; equality and hashing use only the tag and the payload.
 */
public final class TaggedPayload extends BaseBlob {

    /**
     * Difference table read by decodeLiteral: each byte after the first is the previous byte minus
     * the next entry here.
     */
    private static byte[] nameData;
    /**
     * Only the low bit is used, as the first argument to decodeLiteral when naming the per-block
     * advance method.
     */
    private static int nameSeed;
    /**
     * Key words that decryptLiteral maps twice through a reflective int-to-int method, once for
     * the round-key length and once for the round-key contents.
     */
    private static int[] cipherKey;

    private final int tag;
    private final EncryptedBlob2 payload;

    static {
        // Must run before any decodeLiteral call, because decodeLiteral reads nameData.
        initKeys();
        cipherKey = new int[]{};
    }

    public static TaggedPayload read(Object source) throws IOException {
        // The three trailing ints are ignored by readPayload, so only the single array element
        // affects the result.
        return (TaggedPayload) readPayload(new Object[]{source}, 1199939683, -1199939683, (int) System.currentTimeMillis());
    }

    public TaggedPayload(int tag, EncryptedBlob2 payload) {
        super(false);
        this.tag = tag;
        this.payload = payload;
    }

    public final int getTag() {
        return tag;
    }

    public final EncryptedBlob2 getPayload() {
        return payload;
    }

    @Override
    public final byte[] toBytes() throws IOException {
        // Steps run in a fixed order, tag then payload bytes, the same order in which parse reads
        // a tag with readInt and then hands the rest to EncryptedBlob2.parse.
        ByteSink3 out = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                (int) System.currentTimeMillis());
        int tag = this.tag;
        ByteSink3 withTag = (ByteSink3) ByteSink3.dispatch(new Object[]{out, Integer.valueOf(tag)},
                -2000105770, 2000105777, tag);
        ByteSink3 withPayload = (ByteSink3) ByteSink3.dispatch(new Object[]{withTag, payload.toBytes()},
                -1742248498, 1742248507, System.identityHashCode(withTag));
        // The last dispatch turns the filled sink into the returned byte array.
        return (byte[]) ByteSink3.dispatch(new Object[]{withPayload}, 567195956, -567195955,
                System.identityHashCode(withPayload));
    }

    @Override
    public final int hashCode() {
        // For example, tag 2 with a payload hash of 5 gives 2 * 31 + 5 = 67; it uses the same two
        // fields as equals, so equal objects hash alike.
        return tag * 31 + payload.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares the exact runtime class rather than using instanceof; a null argument is
        // rejected here before any field access.
        if (obj == null || obj.getClass() != TaggedPayload.class) {
            return false;
        }
        TaggedPayload other = (TaggedPayload) obj;
        if (tag != other.tag) {
            return false;
        }
        return payload.equals(other.payload);
    }

    /**
     * The three int arguments are unused; the work is delegated to parse with the argument array
     * as given.
     */
    public static Object readPayload(Object[] o, int i, int i2, int i3) {
        return parse(o);
    }

    // Accepts a TaggedPayload, a DataInputStream, a byte array or an InputStream.
    private static Object parse(Object[] o) {
        try {
            Object obj = o[0];
            // Loops so that an InputStream can be turned into a byte array and then handled on the
            // next pass by the byte array branch.
            while (true) {
                if (obj instanceof TaggedPayload) {
                    return (TaggedPayload) obj;
                }
                // Tested before the general InputStream case because DataInputStream is a
                // subclass; otherwise it would be drained whole instead of read from its current
                // position.
                if (obj instanceof DataInputStream) {
                    int tag = ((DataInputStream) obj).readInt();
                    EncryptedBlob2 payload = EncryptedBlob2.parse(obj);
                    return new TaggedPayload(tag, payload);
                }
                // The array is wrapped and sent back through readPayload, which lands in the
                // DataInputStream branch; the stream is closed on both the failing and the
                // succeeding path.
                if (obj instanceof byte[]) {
                    InputStream in = null;
                    TaggedPayload result;
                    try {
                        in = new DataInputStream(new ByteArrayInputStream((byte[]) obj));
                        result = (TaggedPayload) readPayload(new Object[]{in}, 1199939683, -1199939683,
                                (int) System.currentTimeMillis());
                    } catch (Throwable e) {
                        if (in != null) {
                            in.close();
                        }
                        throw e;
                    }
                    in.close();
                    return result;
                }
                // For example, a FileInputStream becomes a byte array here, then the next pass
                // wraps it in a DataInputStream and reads the tag and payload.
                if (obj instanceof InputStream) {
                    obj = (byte[]) StreamUtils.dispatch(new Object[]{(InputStream) obj}, 1259270158, -1259270155,
                            (int) System.currentTimeMillis());
                    continue;
                }
                // Reached for any other type and for null, since instanceof is false for null; the
                // decoded prefix is followed by the value itself, or by "null".
                StringBuilder builder = new StringBuilder();
                int[] encrypted = {};
                // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the length passed as
                // textLength is 13.
                int length = -16777203 - Color.rgb(0, 0, 0);
                Object[] text = new Object[1];
                decryptLiteral(encrypted, length, text);
                String message = builder.append(((String) text[0]).intern()).append(obj).toString();
                throw new IllegalArgumentException(message);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable, including an IOException, without wrapping it in
            // another exception.
            throw sneakyThrow(thrown);
        }
    }

    // Block cipher over pairs of ints, 16 rounds, result written as chars.
    private static void decryptLiteral(int[] data, int textLength, Object[] out) {
        try {
            // Holds the block position and the two 32-bit halves shared with the reflective round
            // and advance methods.
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Each int yields two chars, the high and low 16 bits.
            char[] chars = new char[data.length * 2];
            int[] key = cipherKey;
            Throwable error;
            decode: {
                // Each key word goes through a static int-to-int method, looked up once and cached
                // under a fixed key; any failure jumps past the decode block to the error
                // handling.
                if (key != null) {
                    int keyLength = key.length;
                    int[] mapped = new int[keyLength];
                    for (int i = 0; i < keyLength; i++) {
                        int value;
                        try {
                            Object[] args = {key[i]};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                // The class comes from ReflectionCache.loadClass with arguments
                                // built from Android API calls, and the method name comes from
                                // decodeLiteral.
                                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration()
                                        >> 16) + 34, (char) TextUtils.getCapsMode("", 0, 0),
                                        1194 - TextUtils.indexOf("", ""));
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] name = new Object[1];
                                decodeLiteral(b, b1, (byte) b1, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break decode;
                        }
                        mapped[i] = value;
                    }
                    key = mapped;
                }
                int keyLength = key.length;
                int[] roundKeys = new int[keyLength];
                // The same key array is mapped again, independently, and its first keyLength words
                // become the round keys.
                int[] source = cipherKey;
                if (source != null) {
                    int sourceLength = source.length;
                    int[] mapped = new int[sourceLength];
                    int i = 0;
                    while (i < sourceLength) {
                        int value;
                        try {
                            Object[] args = {source[i]};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0') + 35,
                                        (char) View.combineMeasuredStates(0, 0),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1194);
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] name = new Object[1];
                                decodeLiteral(b, b1, (byte) b1, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break decode;
                        }
                        mapped[i] = value;
                        i++;
                    }
                    source = mapped;
                }
                System.arraycopy(source, 0, roundKeys, 0, keyLength);
                state.index = 0;
                // Each pass handles two ints, one 64-bit block, and writes four chars.
                blocks: while (true) {
                    int index = state.index;
                    if (index < data.length) {
                        int word = data[index];
                        char c0 = block[0] = (char) (word >> 16);
                        char c1 = block[1] = (char) word;
                        // Reads data[index + 1], so the input must hold an even number of ints.
                        char c2 = block[2] = (char) (data[index + 1] >> 16);
                        index++;
                        char c3 = block[3] = (char) data[index];
                        // Rebuilds the first int from its two chars; for example, 0x00410042
                        // splits into 0x0041 and 0x0042 and recombines to the same value.
                        state.left = (c0 << 16) + c1;
                        state.right = (c2 << 16) + c3;
                        // Called both before and after the rounds of a block, so each block sees
                        // the key array transformed once more.
                        CipherState.swapKeys(roundKeys);
                        int round = 0;
                        // Feistel-style rounds: the left half is XORed with that round's key and
                        // mixed, the reflective method turns that into a new value, and the halves
                        // then shift so the old right becomes left.
                        while (round < 16) {
                            int mixed = CipherState.round(state.left ^= roundKeys[round]);
                            int value;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(-525720768);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getDoubleTapTimeout()
                                            >> 16) + 51, (char) (KeyEvent.getDeadChar(0, 0) + 9557),
                                            TextUtils.indexOf("", '0', 0) + 3032);
                                    byte b = (byte) nameData.length;
                                    byte b1 = (byte) (b - 4);
                                    Object[] name = new Object[1];
                                    decodeLiteral(b, b1, (byte) b1, name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    cache.put(-525720768, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break blocks;
                            }
                            state.left = state.right;
                            state.right = value;
                            round++;
                        }
                        int left = state.left;
                        int right = state.right;
                        // Final whitening crosses the halves and uses roundKeys[16] and
                        // roundKeys[17], so at least 18 round keys are needed.
                        int newRight = left ^ roundKeys[16];
                        state.right = newRight;
                        int newLeft = right ^ roundKeys[17];
                        state.left = newLeft;
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        CipherState.swapKeys(roundKeys);
                        // Output goes to chars at twice the block's starting index; the local
                        // index was advanced, but state.index was not.
                        int position = state.index;
                        chars[position * 2] = block[0];
                        chars[position * 2 + 1] = block[1];
                        chars[position * 2 + 2] = block[2];
                        chars[position * 2 + 3] = block[3];
                        // Nothing else in this loop changes state.index, so this reflective call,
                        // given the state twice, is what must move it forward for the loop to end.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(-1688645334);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(52
                                        - (ViewConfiguration.getTouchSlop() >> 8),
                                        (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 31654),
                                        2112 - TextUtils.lastIndexOf("", '0', 0, 0));
                                byte b = (byte) (nameSeed & 1);
                                byte b1 = (byte) (b - 1);
                                Object[] name = new Object[1];
                                decodeLiteral(b, b1, (byte) b1, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e1) {
                            error = e1;
                            break;
                        }
                    }
                    // Reached once state.index is past data.length; the text is cut to textLength,
                    // so chars must hold at least that many entries.
                    out[0] = new String(chars, 0, textLength);
                    return;
                }
            }
            // Reflective invoke wraps the called method's exception, so its cause is thrown when
            // one exists.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds 1 - 2b bytes: the first is 121 - s, and each next byte subtracts nameData[index],
     * with index starting at 4 - 2i; for example, s = 0 and b = 0 give one byte of value 121
     * without touching nameData.
     */
    private static void decodeLiteral(short s, byte b, int i, Object[] objArr) {
        int length = 1 - b * 2;
        int index = 4 - i * 2;
        int value = 121 - s;
        byte[] bArr = nameData;
        byte[] bArr2 = new byte[length];
        int i2;
        // With no table, the start value and index are shifted once before the loop.
        if (bArr == null) {
            value += -index;
            index++;
            i2 = 0;
        } else {
            i2 = 0;
        }
        while (true) {
            int i3 = i2 + 1;
            bArr2[i2] = (byte) value;
            if (i3 == length) {
                // This String constructor puts each byte in the low 8 bits of a char, with a high
                // byte of 0.
                objArr[0] = new String(bArr2, 0);
                return;
            }
            value += -bArr[index];
            index++;
            i2 = i3;
        }
    }

    /**
     * nameSeed 127 has low bit 1, so the advance-method lookup passes s = 1 and b = 0, giving a
     * single byte of value 120.
     */
    private static void initKeys() {
        nameData = new byte[]{};
        nameSeed = 127;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

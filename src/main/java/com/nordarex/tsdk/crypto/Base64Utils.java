/*
 * Converts between Base64 text and bytes through one shared codec that the static initializer
 * creates. decode feeds a string to codec.write and collects the bytes, while encode hands off to
 * encodeRange, which sizes its buffer with codec.transform and writes the byte range. When the
 * codec throws, both paths build an error message from decryptString and wrap the original
 * exception. decryptString maps a character table and a key through methods looked up by
 * reflection and cached in ClassResolver.methodCache. Static counters shared by these methods are
 * stepped on each call, and the static block sets up the lookup table, counters and decryption
 * state before assigning the codec.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Base64Utils {

    /**
     * 解码
     *
     * @param str 待解码的字符串
     * @return 解码结果
     */
    public static byte[] decode(String str) {
        // Every four Base64 characters yield at most three bytes, so an 8-character input reserves
        // 6 bytes; this is only a starting size, because ByteArrayOutputStream grows as needed. A
        // null str throws NullPointerException here.
        final int capacity = str.length() / 4 * 3;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(capacity);
        try {
            // The codec writes decoded bytes into baos; any exception it throws, checked or not,
            // is caught below and wrapped.
            codec.write(str, baos);
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            // The sign of the packed position is folded to -1, 0 or 1 and added to 127 to form the
            // shift passed to decryptString.
            int shift = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 127;
            Object[] decrypted = new Object[1];
            decryptString(null, "",
                    null, shift, decrypted);
            // The text that decryptString produces becomes the message prefix, followed by the
            // codec's own message, and the original exception is kept as the cause.
            String message = builder.append(((String) decrypted[0]).intern()).append(e.getMessage()).toString();
            throw new CodecException(message, e);
        }
        // Steps the shared callCounter from callRemainder; the returned bytes do not depend on it.
        int counter = callRemainder + 123;
        callCounter = counter % 128;
        int parity = counter % 2;
        // Copies only the bytes actually written, not the reserved capacity.
        byte[] result = baos.toByteArray();
        int nextCounter = callRemainder + 21;
        callCounter = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return result;
    }

    /**
     * 编码
     *
     * @param data   待编码数据
     * @param length 待编码长度
     * @return 编码结果
     */
    private static byte[] encodeRange(byte[] data, int length) {
        Encoder2 encoder = codec;
        // The codec computes the output capacity for length input bytes before anything is
        // written.
        int capacity = encoder.transform(length);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(capacity);

        try {
            // Only data[0] through data[length - 1] are encoded, so length must not exceed
            // data.length.
            encoder.write(data, 0, length, baos);
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            // getMaxKeyCode() is shifted right by 16, so any key code below 65536 contributes 0
            // and the shift is 127.
            int shift = (KeyEvent.getMaxKeyCode() >> 16) + 127;
            Object[] decrypted = new Object[1];
            decryptString(null, "",
                    null, shift, decrypted);
            String message = builder.append(((String) decrypted[0]).intern()).append(e.getMessage()).toString();
            // Builds the message the same way as decode, but wraps failures in
            // StateCauseException.
            throw new StateCauseException(message, e);
        }

        // Writes callRemainder from callCounter, while decode and encode write callCounter from
        // callRemainder, so successive calls pass state through these two fields.
        int counter = callCounter;
        int firstStep = counter + 75;
        callRemainder = firstStep % 128;
        int firstParity = firstStep % 2;
        int secondStep = counter + 55;
        callRemainder = secondStep % 128;
        int secondParity = secondStep % 2;
        return baos.toByteArray();
    }

    /**
     * 编码
     *
     * @param data 待编码数据
     * @return 编码结果
     */
    public static byte[] encode(byte[] data) {
        int counter = callRemainder + 61;
        callCounter = counter % 128;
        int parity = counter % 2;
        // A null data array throws NullPointerException when data.length is read, before
        // encodeRange runs.
        byte[] encoded = encodeRange(data, data.length);
        int nextCounter = callRemainder + 61;
        callCounter = nextCounter % 128;
        // The encoded bytes are returned only when callRemainder + 61 is even; otherwise throw
        // null below raises a NullPointerException, which the catch rethrows unchanged.
        if ((nextCounter % 2 != 0 ? 16 : 40) == 40) {
            return encoded;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // The single codec used by decode, encodeRange and encode, assigned once in the static
    // initializer.
    private static final Encoder2 codec;
    // decryptString reads these flags to choose its input: decodeFromBytes selects the byte input,
    // and a false decodeFromChars selects the index array. initDecryptionState sets both to true.
    private static boolean decodeFromChars;
    private static boolean decodeFromBytes;
    // Character table indexed during decryption; when it is non-null, each entry is first replaced
    // through a reflected char-to-char method.
    private static char[] charTable;
    // Passed through a reflected int method to get the value that is subtracted from every output
    // character.
    private static int charOffsetKey;
    // Byte deltas that buildLookupName reads for names longer than one byte; lookupNameSeed is
    // masked to choose the start values passed to it.
    private static byte[] lookupNameTable;
    private static int lookupNameSeed;
    // callCounter and callRemainder are stepped modulo 128 by decode, encode, encodeRange and the
    // static block, each step reading one field and writing the other.
    private static int callCounter;
    private static int callRemainder;

    // A separate counter pair that decryptString steps to choose between alternative branches.
    private static int flowCounter;
    private static int flowRemainder;

    /**
     * 解密混淆字符串，结果写入 result[0]
     */
    private static void decryptString(String charInput, String byteInput, int[] indices, int shift, Object[] result) {
        // Writes a string to result[0] from one of three inputs: the ISO-8859-1 bytes of
        // byteInput, the indices array, or the characters of charInput. Each output character is
        // table[source value adjusted by shift] minus keyValue, and sources are read from the end
        // backwards. Any failure, from reflection or from encoding, leaves through rethrow without
        // a checked declaration.
        try {
            byte[] bytes = null;
            if (byteInput != null) {
                int step = flowCounter + 3;
                flowRemainder = step % 128;
                if (step % 2 == 0) {
                    byteInput.getBytes("ISO-8859-1");
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // ISO-8859-1 gives one byte per character, so bytes has as many entries as
                // byteInput has characters; characters above 255 become '?'.
                bytes = byteInput.getBytes("ISO-8859-1");
            }
            char[] chars = charInput != null ? charInput.toCharArray() : null;
            // The cursor carries position and length; in the byte and char paths a reflected
            // method taking the cursor twice advances it, so each loop ends only once that call
            // moves position up to length.
            DecodeCursor cursor = new DecodeCursor();
            char[] table = charTable;
            Throwable e;
            decode: {
                // 通过反射逐个映射字符表
                if ((table != null ? 1 : 0) != 0) {
                    int step = flowRemainder + 123;
                    flowCounter = step % 128;
                    int length;
                    char[] mapped;
                    if (step % 2 != 0) {
                        length = table.length;
                        mapped = new char[length];
                    } else {
                        length = table.length;
                        mapped = new char[length];
                    }
                    for (int index = 0; index < length; index++) {
                        char c = table[index];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            Map methodCache = ClassResolver.methodCache;
                            // Methods are cached in the shared ClassResolver.methodCache under
                            // fixed integer keys, so the class load and getMethod run only on the
                            // first miss and later calls reuse the cached Method.
                            Object method = methodCache.get(437526885);
                            if (method == null) {
                                Class type = (Class) ClassResolver.loadClass(50
                                        - android.os.Process.getGidForName(""),
                                        (char) (15254 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                                        (android.os.Process.myTid() >> 22) + 424);
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] nameOut = new Object[1];
                                // With b and b1 both 0, buildLookupName gets a count of 0 and
                                // builds a one-byte method name.
                                buildLookupName(b, b1, (byte) (b1 - 1), nameOut);
                                method = type.getMethod((String) nameOut[0], int.class);
                                methodCache.put(437526885, method);
                            }
                            // The method is static, so the receiver is null; the boxed Character
                            // result is unboxed here.
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            // Any throwable leaves the labeled block with e set and jumps to the
                            // cause-unwrapping code at its end.
                            e = e1;
                            break decode;
                        }
                        mapped[index] = charValue;
                    }
                    table = mapped;
                }
                int offsetKey = charOffsetKey;
                int keyValue;
                try {
                    Object[] args = {offsetKey};
                    Map methodCache = ClassResolver.methodCache;
                    Object method = methodCache.get(-1505531103);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        Class type = (Class) ClassResolver.loadClass(42
                                - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                (char) KeyEvent.keyCodeFromString(""),
                                1152 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                        // lookupNameSeed is 87 after initLookupTable, so b = 87 & 0xb = 3 and b1 =
                        // 0, which again gives a one-byte name.
                        byte b = (byte) (lookupNameSeed & 0xb);
                        byte b1 = (byte) (b - 3);
                        Object[] nameOut = new Object[1];
                        buildLookupName(b, b1, (byte) (b1 - 1), nameOut);
                        method = type.getMethod((String) nameOut[0], int.class);
                        methodCache.put(-1505531103, method);
                    }
                    // keyValue is subtracted from every output character on all three paths.
                    keyValue = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    e = e1;
                    break decode;
                }
                // The byte path either returns or breaks out of decode, so the index and char
                // paths run only when decodeFromBytes is false.
                if ((decodeFromBytes ? 63 : 43) != 43) {
                    // The output length equals the number of input bytes; a null byteInput leaves
                    // bytes null, and this line then throws NullPointerException.
                    char[] out = new char[cursor.length = bytes.length];
                    cursor.position = 0;
                    while (true) {
                        int position = cursor.position;
                        int length = cursor.length;
                        if (position >= length) {
                            result[0] = new String(out);
                            return;
                        }
                        length--;
                        // After length-- the source is bytes[length - 1 - position], so with 3
                        // bytes position 0 reads bytes[2] and position 2 reads bytes[0]; that byte
                        // plus shift indexes table.
                        out[position] = (char) (table[bytes[length - position]
                                + shift] - keyValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                Class type = (Class) ClassResolver.loadClass(-16777183 - Color.rgb(0, 0, 0),
                                        (char) (60900 - View.MeasureSpec.getSize(0)),
                                        1228 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                // 87 & 1 = 1 and b1 = 0, so the name of the advancing method is
                                // also one byte long.
                                byte b = (byte) (lookupNameSeed & 1);
                                byte b1 = (byte) (b - 1);
                                Object[] nameOut = new Object[1];
                                buildLookupName(b, b1, (byte) (b1 - 1), nameOut);
                                method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break decode;
                        }
                    }
                }
                // The index path runs when decodeFromChars is false; unlike the other two paths,
                // it advances position locally and stores it back into the cursor on each pass.
                if (!decodeFromChars) {
                    char[] out = new char[cursor.length = indices.length];
                    int position = 0;
                    while (true) {
                        cursor.position = position;
                        position = cursor.position;
                        int length = cursor.length;
                        if ((position < length ? 29 : 83) != 29) {
                            result[0] = new String(out);
                            return;
                        }
                        length--;
                        // Here shift is subtracted from the index rather than added; with 4
                        // indices, position 1 reads indices[2].
                        out[position] = (char) (table[indices[length - position] - shift] - keyValue);
                        position++;
                    }
                }
                int step = flowRemainder + 49;
                flowCounter = step % 128;
                char[] out;
                // The char path starts the cursor at 0 or 1 depending on the parity of
                // flowRemainder + 49.
                if ((step % 2 != 0 ? 0 : 1) != 0) {
                    out = new char[cursor.length = chars.length];
                    cursor.position = 0;
                } else {
                    out = new char[cursor.length = chars.length];
                    cursor.position = 1;
                }
                while (true) {
                    int position = cursor.position;
                    int length = cursor.length;
                    if ((position < length ? 16 : 92) != 16) {
                        result[0] = new String(out);
                        return;
                    }
                    int nextStep = flowCounter + 23;
                    flowRemainder = nextStep % 128;
                    // The parity of flowCounter + 23 picks the branch for each character; the odd
                    // case below uses the index-path formula, reading chars from the end and
                    // subtracting shift.
                    if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
                        length++;
                        out[position] = (char) (table[chars[length << position]
                                / shift] - keyValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class type = (Class) ClassResolver.loadClass(34
                                        - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                        (char) (TextUtils.indexOf("", "", 0, 0) + 60900),
                                        1228 - TextUtils.indexOf("", "", 0));
                                byte b = (byte) (lookupNameSeed & 1);
                                byte b1 = (byte) (b - 1);
                                Object[] nameOut = new Object[1];
                                buildLookupName(b, b1, (byte) (b1 - 1), nameOut);
                                method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            // This break leaves only the while loop, which is the last statement
                            // in the decode block, so control reaches the unwrapping code with e
                            // set.
                            break;
                        }
                    } else {
                        length--;
                        out[position] = (char) (table[chars[length - position]
                                - shift] - keyValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                Class type = (Class) ClassResolver.loadClass(TextUtils.indexOf("", "", 0)
                                        + 33, (char) (View.combineMeasuredStates(0, 0) + 60900),
                                        1228 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                byte b = (byte) (lookupNameSeed & 1);
                                byte b1 = (byte) (b - 1);
                                Object[] nameOut = new Object[1];
                                buildLookupName(b, b1, (byte) (b1 - 1), nameOut);
                                method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break;
                        }
                    }
                }
            }
            // Reflection wraps exceptions thrown by an invoked method in
            // InvocationTargetException, so the cause is rethrown when present; otherwise the
            // throwable itself is rethrown.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable, checked ones included, escape a method that declares
            // none.
            throw rethrow(undeclared);
        }
    }

    static {
        // initLookupTable replaces this seed with 87 on the next line.
        lookupNameSeed = 0;
        initLookupTable();
        flowCounter = 0;
        flowRemainder = 1;
        callCounter = 0;
        callRemainder = 1;
        // Sets the flags, key and table that decryptString reads.
        initDecryptionState();
        codec = new DefaultBase64Codec();
        int counter = callRemainder + 83;
        callCounter = counter % 128;
        int parity = counter % 2;
    }

    static void initDecryptionState() {
        decodeFromChars = true;
        decodeFromBytes = true;
        charOffsetKey = 1517327297;
        // An empty table is still non-null, so the reflected mapping loop runs zero times and
        // table stays empty.
        charTable = new char[]{};
    }

    /**
     * 构建反射查找用的方法名
     *
     * @param start  起始值
     * @param count  长度因子
     * @param offset 表内偏移
     * @param out    输出对象
     */
    private static void buildLookupName(int start, short count, int offset, Object[] out) {
        // The name length is count * 3 + 1, so a count of 0 gives one byte and a count of 2 gives
        // seven.
        int length = count * 3 + 1;
        // The first byte is start + 103; each later byte adds the next table entry to the running
        // value, reading from offset + 5 onward.
        int value = start + 103;
        int position = offset + 4;
        byte[] table = lookupNameTable;
        byte[] dest = new byte[length];
        int written = -1;
        int last = length - 1;

        // Without a table, the start value becomes last + position instead, and only a one-byte
        // name avoids reading the table.
        if (table == null) {
            value = last + position;
            written = -1;
        }

        while (true) {
            written++;
            position++;
            dest[written] = (byte) value;
            if (written == last) {
                // new String(bytes, 0) sets each char's high byte to 0, so each byte b becomes the
                // char with code b & 0xff.
                out[0] = new String(dest, 0);
                return;
            }
            value += table[position];
        }
    }

    static void initLookupTable() {
        // With this empty table only one-byte names can be built; with the seed at 87, each call
        // in decryptString passes a count of 0.
        lookupNameTable = new byte[]{};
        lookupNameSeed = 87;
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is;
        // callers write throw rethrow(x) so the compiler sees the statement end.
        throw (T) thrown;
    }
}

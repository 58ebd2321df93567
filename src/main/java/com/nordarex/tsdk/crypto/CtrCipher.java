/*
 * Implements Galois/Counter Mode authenticated encryption over an AesEngine with a 16-byte block,
 * using a GhashEngine as the hash multiplier. init must run first. It derives the hash subkey by
 * encrypting a zero block, builds the initial counter block from the nonce and hashes any initial
 * associated data. doFinal sends each chunk through the numeric dispatch router, which buffers
 * partial blocks, writes whole 16-byte blocks in counter mode and hashes the ciphertext side of
 * each. update then finishes the message: it appends the truncated tag when encrypting or checks
 * it in constant time when decrypting, then calls reset. Per-message state lives in instance
 * fields, while the flow counters and decoding tables are static and shared by every instance;
 * error texts are built at each throw site by decodeChars or decodeBytes.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class CtrCipher implements CryptoListener {
    /**
     * Byte source that decodeName walks with a running sum to build reflected method names;
     * initEncoded assigns it before anything else in the static block runs.
     */
    private static byte[] methodNameBytes;
    private static int methodNameSeed;
    private static short[] shortTable;
    /**
     * branchSeed and branchState are used by the decoders, flowSeed and flowState by the cipher
     * methods. Each step adds a constant and stores the sum % 128, so they stay in 0..127, and the
     * parity of the sum picks between branches. Because they are static and unsynchronized, the
     * branch taken depends on the call history of every instance in the process.
     */
    private static int branchSeed;
    private static int branchState;
    private static int flowSeed;
    private static int flowState;
    /**
     * Keys passed to the reflected helpers or xored with a 64-bit constant before narrowing;
     * decodeBytes uses them to find a message's length and its start in the tables.
     */
    private static int byteIndexKey;
    private static int byteLengthKey;
    private static int byteMixKey;
    private static byte[] byteTable;
    /**
     * Flags that steer decodeChars: with useByteInput set in the static block and not reassigned
     * here, that method takes its byte-input path rather than the char or int-array paths.
     */
    private static boolean useCharInput;
    private static boolean useByteInput;
    private static int charOffsetKey;
    private static char[] charTable;
    /**
     * Running hash of the associated data. bufferAad folds each full 16-byte AAD block into it,
     * and update folds in any tail still pending.
     */
    private byte[] ghashInput;
    /**
     * Count of message bytes processed so far. Zero marks "no data block yet", which makes the
     * next data step call flushPending so the AAD hash seeds ghashState first.
     */
    private long dataLength;
    /**
     * Raw key bytes from the last init that supplied a key; an encrypting init compares against
     * them to refuse a repeated key with a repeated nonce.
     */
    private byte[] tag;
    /**
     * Number of AAD bytes waiting in pendingBlock, kept in 0..15 by bufferAad.
     */
    private int pendingCount;
    /**
     * Holds the initial counter block built from the nonce, not a hash key. counterBlock starts as
     * a copy of it, and update encrypts it to mask the tag.
     */
    private byte[] hashKey;
    /**
     * Number of valid bytes at the front of streamBuffer. When encrypting it stays below 16; when
     * decrypting it holds partial data plus the bytes that may be the tag.
     */
    private int bufferedCount;
    /**
     * Current counter block. nextCounterBlock increments its last four bytes as a big-endian
     * 32-bit value before each encryption.
     */
    private byte[] counterBlock;
    /**
     * Created lazily in update from hashSubkey and set to null when init loads a new key, so it is
     * rebuilt for the new subkey.
     */
    private EntropySink entropySink;
    /**
     * AAD bytes hashed into ghashInput. update adds the pending tail to it and writes it, in bits,
     * into the final length block.
     */
    private long aadLength;
    /**
     * Tag computed by the last update, truncated to tagLength bytes.
     */
    private byte[] tail;
    /**
     * Encryption of an all-zero block under the current key; ghash.init receives it, and a keyless
     * init requires it to exist already.
     */
    private byte[] hashSubkey;
    /**
     * Holds AAD bytes that do not yet fill a 16-byte block.
     */
    private byte[] pendingBlock;
    /**
     * AAD byte count already folded into ghashState when data began. update compares aadLength
     * with it to decide whether associated data arrived afterwards and needs a correction.
     */
    private long aadSnapshot;
    /**
     * Nonce of the current message; an encrypting init compares it with the new one to detect
     * reuse.
     */
    private byte[] iv;
    /**
     * Associated data from the parameters. init and reset feed it to bufferAad so each message
     * starts with it hashed.
     */
    private byte[] aad;
    /**
     * Copy of the AAD hash taken by flushPending, including the pending tail, and used to seed
     * ghashState.
     */
    private byte[] ghashOutput;
    private boolean encrypting;
    /**
     * Tag length in bytes: 16 for DelegatingSource parameters, or the requested bit count divided
     * by 8 for KeyWrapper2 parameters.
     */
    private int tagLength;
    /**
     * Sized 16 when encrypting and tagLength + 16 when decrypting. The extra room lets decryption
     * always hold back the bytes that might be the tag until update.
     */
    private byte[] streamBuffer;
    /**
     * Blocks still allowed under the current counter. reset and init set it to -2, and since
     * nextCounterBlock only decrements it, it reaches zero only after 2^32 - 2 blocks. That bound
     * matches the 32-bit counter field.
     */
    private int counterRemaining;
    /**
     * Set by init. reset clears it only after an encryption, so each encryption needs a fresh
     * init, while a decryption can run again with the same parameters.
     */
    private boolean started;
    /**
     * Hash over the associated data and then the data blocks; update closes it with the length
     * block and combines it with the encrypted initial counter block to form the tag.
     */
    private byte[] ghashState;
    private AesEngine engine;
    private RawDataListener ghash;

    static {
        // Must run before the other assignments so methodNameBytes is in place for any later
        // decodeName call.
        initEncoded();
        branchSeed = 0;
        branchState = 1;
        flowSeed = 0;
        flowState = 1;
        byteIndexKey = 1194385579;
        byteLengthKey = 71961202;
        byteMixKey = 1507606558;
        byteTable = new byte[]{};
        useCharInput = true;
        useByteInput = true;
        charOffsetKey = 1517327161;
        charTable = new char[]{};
    }

    // Decodes an obfuscated string from the char table; the result is stored in out[0].
    private static void decodeChars(String charText, String byteText, int[] codes, int offset, Object[] out) {
        // Every failure, including checked exceptions from reflection, is caught at the outer
        // level and rethrown unchanged through rethrow, so the method declares no checked
        // exceptions.
        try {
            Object byteSource = byteText;
            int seed = branchSeed;
            int next = seed + 5;
            branchState = next % 128;
            int parity = next % 2;
            if (byteText != null) {
                seed += 99;
                branchState = seed % 128;
                if (seed % 2 == 0) {
                    byteText.getBytes("");
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                byteSource = byteText.getBytes("");
            }
            // bytes, chars and codes are the three possible inputs; the flags and the null checks
            // decide which one the output is built from.
            byte[] bytes = (byte[]) byteSource;
            char[] chars = charText != null ? charText.toCharArray() : null;
            CharDecodeState state = new CharDecodeState();
            char[] table = charTable;
            Throwable failure;
            decode: {
                // When a char table exists, each entry is replaced by the result of a reflected
                // static int-to-char method. The Method is looked up once, then stored in
                // ReflectionCache.methods under a fixed integer key and reused.
                if ((table != null ? 82 : 95) != 95) {
                    int length = table.length;
                    char[] mapped = new char[length];
                    int step = branchState + 81;
                    branchSeed = step % 128;
                    int stepParity = step % 2;
                    for (int index = 0; index < length; index++) {
                        char c = table[index];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            Map cache = ReflectionCache.methods;
                            Object method = cache.get(437526885);
                            if (method == null) {
                                // The class is loaded through ReflectionCache.loadClass from three
                                // computed arguments, and the method name comes from decodeName;
                                // the result is only cached after getMethod succeeds.
                                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout()
                                        >> 16) + 51, (char) (TextUtils.lastIndexOf("", '0', 0) + 15255),
                                        (KeyEvent.getMaxKeyCode() >> 16) + 424);
                                byte first = (byte) 0;
                                byte second = (byte) (first + 3);
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 3), name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(437526885, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        mapped[index] = charValue;
                    }
                    table = mapped;
                }
                // charShift comes from a second reflected int-to-int method applied to
                // charOffsetKey. It is subtracted from every table lookup below.
                int offsetKey = charOffsetKey;
                int charShift;
                try {
                    Object[] args = {offsetKey};
                    Map cache = ReflectionCache.methods;
                    Object method = cache.get(-1505531103);
                    if (method == null) {
                        int classSeed = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 42;
                        float minVolume = AudioTrack.getMinVolume();
                        Class type = (Class) ReflectionCache.loadClass(classSeed,
                                (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                1152 - (KeyEvent.getMaxKeyCode() >> 16));
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] name = new Object[1];
                        decodeName(first, second, (byte) second, name);
                        method = type.getMethod((String) name[0], int.class);
                        cache.put(-1505531103, method);
                    }
                    charShift = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // Reached only when useByteInput is false. Then useCharInput picks the chars
                // input; otherwise the int array codes is used.
                if ((useByteInput ? 0 : 1) != 0) {
                    if (useCharInput) {
                        int step = branchSeed + 55;
                        branchState = step % 128;
                        char[] decoded;
                        if ((step % 2 == 0 ? 67 : 70) != 70) {
                            decoded = new char[state.length = chars.length];
                        } else {
                            decoded = new char[state.length = chars.length];
                        }
                        state.index = 0;
                        // Output is written in reverse: position index takes the input element at
                        // length - 1 - index, so for three inputs slot 0 reads element 2. This
                        // loop does not increment state.index itself; it relies on the reflected
                        // two-argument method, which receives the state object, to advance it.
                        while (true) {
                            int index = state.index;
                            int length = state.length;
                            if (index >= length) {
                                out[0] = new String(decoded);
                                return;
                            }
                            length--;
                            decoded[index] = (char) (table[chars[length - index] - offset] - charShift);
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = ReflectionCache.methods;
                                Object method = cache.get(1644889849);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(android.os.Process.getGidForName("")
                                            + 34, (char) (60900 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                            1228 - KeyEvent.getDeadChar(0, 0));
                                    byte first = (byte) 0;
                                    byte second = (byte) (first + 2);
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second - 2), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    // Same reverse mapping as above, but over codes and with a plain local index
                    // increment in place of the reflected step.
                    int index = 0;
                    char[] decoded = new char[state.length = codes.length];
                    while (true) {
                        state.index = index;
                        index = state.index;
                        int length = state.length;
                        if (index < length) {
                            length--;
                            decoded[index] = (char) (table[codes[length - index] - offset] - charShift);
                            index++;
                            continue;
                        }
                        String result = new String(decoded);
                        int step = branchSeed + 9;
                        branchState = step % 128;
                        if (step % 2 == 0) {
                            try {
                                int trap = 82 / 0;
                                out[0] = result;
                                return;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        out[0] = result;
                        return;
                    }
                }
                // Byte-input path, the one taken with the flags as set in the static block. Here
                // the offset is added to each input byte before the table lookup rather than
                // subtracted.
                int step = branchSeed + 25;
                branchState = step % 128;
                char[] decoded;
                if (step % 2 == 0) {
                    decoded = new char[state.length = bytes.length];
                } else {
                    decoded = new char[state.length = bytes.length];
                }
                state.index = 0;
                while (true) {
                    int index = state.index;
                    int length = state.length;
                    if (index >= length) {
                        out[0] = new String(decoded);
                        return;
                    }
                    length--;
                    // A negative byte plus offset can still index the table. This relies on offset
                    // keeping table[bytes[...] + offset] in range.
                    decoded[index] = (char) (table[bytes[length - index] + offset] - charShift);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Map cache = ReflectionCache.methods;
                        Object method = cache.get(1644889849);
                        if (method == null) {
                            int classSeed = 33 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            Class type = (Class) ReflectionCache.loadClass(classSeed,
                                    (char) (60900
                                    - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)),
                                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 1228);
                            byte first = (byte) 0;
                            byte second = (byte) (first + 2);
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) (second - 2), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1644889849, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                }
            }
            // Method.invoke wraps an exception thrown by the target in an
            // InvocationTargetException. Throwing the cause, when there is one, lets callers see
            // the original exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes an obfuscated string from the byte or short table; the result is stored in out[0].
    private static void decodeBytes(byte mask, int lengthSeed, int mixSeed, int position, short shift, Object[] out) {
        try {
            // state carries position, index, the previous char and the current char between this
            // method and the reflected four-argument helper.
            ByteDecodeState state = new ByteDecodeState();
            StringBuilder builder = new StringBuilder();
            // The message length comes from a reflected (int, int) method applied to lengthSeed
            // and byteLengthKey. A result of -1 means the length must instead be read from the
            // byte or short table.
            int lengthKey = byteLengthKey;
            Throwable failure;
            decode: {
                int count;
                try {
                    Object[] args = new Object[2];
                    args[1] = lengthKey;
                    args[0] = lengthSeed;
                    Map cache = ReflectionCache.methods;
                    Object method = cache.get(1450409688);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(67
                                - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 38944),
                                ExpandableListView.getPackedPositionGroup(0L) + 829);
                        byte nameLength = (byte) methodNameBytes.length;
                        Object[] name = new Object[1];
                        decodeName((byte) 0, nameLength, (byte) (nameLength - 4), name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = type.getMethod(methodName, types);
                        cache.put(1450409688, method);
                    }
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                int fromTable;
                if (count == -1) {
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
                if (fromTable != 0) {
                    // The byte table is passed entry by entry through a reflected int-to-byte
                    // method, cached under its own key, before the length is read from it.
                    byte[] table = byteTable;
                    if ((table != null ? 1 : 0) != 0) {
                        int length = table.length;
                        byte[] mapped = new byte[length];
                        for (int index = 0; index < length; index++) {
                            byte value = table[index];
                            byte byteValue;
                            try {
                                Object[] args = {(int) value};
                                Map cache = ReflectionCache.methods;
                                Object method = cache.get(41066018);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(Drawable.resolveOpacity(0,
                                            0) + 27, (char) (52537 - ImageFormat.getBitsPerPixel(0)),
                                            TextUtils.lastIndexOf("", '0', 0) + 2166);
                                    byte first = (byte) 0;
                                    byte second = (byte) (first + 1);
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second - 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(41066018, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            mapped[index] = byteValue;
                        }
                        table = mapped;
                    }
                    // With a byte table, the length byte sits at an index computed reflectively
                    // from position. Without one it comes from shortTable at position plus a key.
                    // Either way the long constant is xored in and then narrowed, so only its low
                    // bits affect the byte or short kept.
                    if (table != null) {
                        byte[] rawTable = byteTable;
                        int indexKey = byteIndexKey;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = indexKey;
                            args[0] = position;
                            Map cache = ReflectionCache.methods;
                            Object method = cache.get(1450409688);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(67
                                        - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                        (char) (38943 - android.os.Process.getGidForName("")),
                                        TextUtils.getCapsMode("", 0, 0) + 829);
                                byte nameLength = (byte) methodNameBytes.length;
                                Object[] name = new Object[1];
                                decodeName((byte) 0, nameLength, (byte) (nameLength - 4), name);
                                String methodName = (String) name[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = type.getMethod(methodName, types);
                                cache.put(1450409688, method);
                            }
                            tableIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        count = (byte) ((byte) (int) (rawTable[tableIndex] ^ 0xf0a445a3044a0a79L)
                                + (int) (byteLengthKey ^ 0xf0a445a3044a0a79L));
                    } else {
                        count = (short) ((short) (int) (shortTable[position
                                + (int) (byteIndexKey ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (byteLengthKey ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A count of zero or less skips building and yields an empty string. The start
                // position is derived from position, count and the index key, plus one when the
                // length was read from a table.
                if (count > 0) {
                    state.position = position + count - 2 + (int) (byteIndexKey ^ 0xf0a445a3044a0a79L)
                            + ((fromTable != 0 ? 1 : 0) != 1 ? 0 : 1);
                    int mixKey = byteMixKey;
                    Object appended;
                    try {
                        // The reflected four-argument helper receives the state, the mix seed, the
                        // mix key and the builder. It returns the builder, to which state.current,
                        // the first character, is appended.
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = mixKey;
                        args[1] = mixSeed;
                        args[0] = state;
                        Map cache = ReflectionCache.methods;
                        Object method = cache.get(1865008631);
                        if (method == null) {
                            int classSeed = 40 - TextUtils.lastIndexOf("", '0', 0, 0);
                            long cpuTime = android.os.Process.getElapsedCpuTime();
                            Class type = (Class) ReflectionCache.loadClass(classSeed,
                                    (char) ((cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) - 1),
                                    182 - View.resolveSize(0, 0));
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = type.getMethod("", types);
                            cache.put(1865008631, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    state.previous = state.current;
                    // The byte table is xored with the constant again on every call; its presence
                    // then decides which table supplies the remaining characters.
                    byte[] table = byteTable;
                    if ((table != null ? 1 : 0) == 1) {
                        int step = branchSeed + 37;
                        branchState = step % 128;
                        int length;
                        byte[] mapped;
                        int index;
                        if (step % 2 == 0) {
                            length = table.length;
                            mapped = new byte[length];
                            index = 1;
                        } else {
                            length = table.length;
                            mapped = new byte[length];
                            index = 0;
                        }
                        for (; index < length; index++) {
                            int inner = branchState + 111;
                            branchSeed = inner % 128;
                            int innerParity = inner % 2;
                            mapped[index] = (byte) (int) (table[index] ^ 0xf0a445a3044a0a79L);
                        }
                        table = mapped;
                    }
                    int useTable;
                    if ((table != null ? 1 : 0) != 0) {
                        int inner = branchState + 123;
                        branchSeed = inner % 128;
                        int innerParity = inner % 2;
                        useTable = 1;
                    } else {
                        useTable = 0;
                    }
                    state.index = 1;
                    // Each further character is the previous one plus ((entry + shift) ^ mask),
                    // reading the table backwards through state.position--. For example, if that
                    // term is 3 and the previous character is 65, the next is 68. The loop runs
                    // count - 1 times because the first character was appended above.
                    while ((state.index < count ? 0 : 1) != 1) {
                        int inner = branchState + 31;
                        branchSeed = inner % 128;
                        int innerParity = inner % 2;
                        if ((useTable != 0 ? 1 : 0) != 1) {
                            short value = (short) (int) (shortTable[state.position--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (value + shift) ^ mask));
                        } else {
                            byte value = (byte) (int) (byteTable[state.position--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((byte) (value + shift) ^ mask));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.index++;
                    }
                }
                out[0] = builder.toString();
                return;
            }
            // Same unwrapping as in decodeChars: the cause of a reflective failure, when present,
            // is rethrown in place of the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A router shared by doFinal, ghashBytes and decryptBlock: selector, salt and hint are mixed
     * into one operation code, and each branch unpacks its own arguments from args. The packed
     * arguments match the branches: doFinal's (cipher, in, inOff, len, out) fits code 1,
     * ghashBytes' (cipher, hash, data, length) fits code 2, and decryptBlock's (cipher, in, inOff,
     * out, outOff) fits the remaining branch.
     */
    public static Object dispatch(Object[] args, int selector, int salt, int hint) {
        int notSalt = ~salt;
        int notHint = ~hint;
        int operation = selector * 866 + salt * -864 + (~(~selector | notHint) | notSalt) * -865
                + ~(hint | selector) * 865 + (~(selector | notHint) | ~(notSalt | notHint)) * 865;
        Integer result;
        if (operation != 1) {
            if (operation != 2) {
                // Decrypts one block: hash the ciphertext, then xor it with the keystream.
                CtrCipher cipher = (CtrCipher) args[0];
                // Expects five entries: the cipher, the input array and offset, and the output
                // array and offset. The offsets arrive as Numbers and are unboxed with intValue.
                byte[] in = (byte[]) args[1];
                int inOff = ((Number) args[2]).intValue();
                byte[] out = (byte[]) args[3];
                int outOff = ((Number) args[4]).intValue();
                int state = CtrCipher.flowState;
                int step = state + 57;
                flowSeed = step % 128;
                // On the branch that checks out.length - outOff < 16, fewer than 16 bytes of
                // output room raise BufferException before any state changes.
                if ((step % 2 != 0 ? 75 : 5) != 75 ? out.length - outOff < 16 : out.length << outOff < 84) {
                    int seed = android.os.Process.getGidForName("") + 128;
                    Object[] message = new Object[1];
                    decodeChars(null, "",
                            null, seed, message);
                    String text = ((String) message[0]).intern();
                    throw new BufferException(text);
                }
                // Before the first data block, flushPending seeds ghashState with the AAD hash.
                // Skipping it would leave the tag covering only the data.
                if ((cipher.dataLength == 0L ? 74 : 65) != 65) {
                    state += 59;
                    flowSeed = state % 128;
                    int parity = state % 2;
                    cipher.flushPending();
                }
                // The counter is advanced and encrypted into keystream. The input block is then
                // hashed as it arrives, which is ciphertext when decrypting, before the
                // CipherUtils call combines keystream and input into out.
                byte[] keystream = new byte[16];
                cipher.nextCounterBlock(keystream);
                cipher.ghashBlockAt(cipher.ghashState, in, inOff);
                CipherUtils.dispatch(new Object[]{keystream, in, Integer.valueOf(inOff), out, Integer.valueOf(outOff)},
                        -586123113, 586123116, inOff);
                cipher.dataLength += 16L;
            } else {
                // Feeds a byte range into the hash, block by block.
                CtrCipher cipher = (CtrCipher) args[0];
                // hash is updated in place; data is read from index 0 up to length.
                byte[] hash = (byte[]) args[1];
                byte[] data = (byte[]) args[2];
                int length = ((Number) args[3]).intValue();
                int step = CtrCipher.flowState + 9;
                flowSeed = step % 128;
                int parity = step % 2;
                // On the 16-byte branch the data is fed in slices of at most 16 bytes, so 20 bytes
                // become updates of 16 and then 4. updateGhash is given the short final length.
                int offset = 0;
                while ((offset < length ? 1 : 0) != 0) {
                    int inner = flowSeed + 45;
                    CtrCipher.flowState = inner % 128;
                    if ((inner % 2 == 0 ? 90 : 65) != 90) {
                        cipher.updateGhash(hash, data, offset, Math.min(length - offset, 16));
                        offset += 16;
                        continue;
                    }
                    cipher.updateGhash(hash, data, offset, Math.min(length - offset, 55));
                    offset += 29;
                }
            }
            result = null;
        } else {
            // Processes input bytes and returns the number of output bytes written.
            CtrCipher cipher = (CtrCipher) args[0];
            byte[] in = (byte[]) args[1];
            int inOff = ((Number) args[2]).intValue();
            int len = ((Number) args[3]).intValue();
            byte[] out = (byte[]) args[4];
            // Fails with IllegalStateException unless init has run since the last finished
            // encryption.
            cipher.ensureInitialized();
            // Rejects a range that runs past the end of in. Nothing is buffered or written before
            // this check.
            if (in.length < inOff + len) {
                float zero = PointF.length(0.0F, 0.0F);
                int seed = 127 - (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1);
                Object[] message = new Object[1];
                decodeChars(null, "",
                        null, seed, message);
                String text = ((String) message[0]).intern();
                throw new InputLengthException(text);
            }
            int resultLength;
            // Decryption path. It must always keep at least tagLength bytes in streamBuffer,
            // because the last bytes of the stream may be the tag, which update checks rather than
            // decrypts.
            if ((cipher.encrypting ? 1 : 0) != 1) {
                byte[] buffer = cipher.streamBuffer;
                int bufferLength = buffer.length;
                int buffered = cipher.bufferedCount;
                int available = bufferLength - buffered;
                // If the new bytes fit in the free space, they are only buffered and nothing is
                // written. For example, with a 32-byte buffer holding 10 bytes, up to 21 new bytes
                // are just appended.
                if ((len < available ? 1 : 0) != 0) {
                    System.arraycopy(in, inOff, buffer, buffered, len);
                    cipher.bufferedCount += len;
                    return 0;
                }
                int processed;
                if (buffered >= 16) {
                    int step = CtrCipher.flowState + 15;
                    flowSeed = step % 128;
                    if (step % 2 != 0) {
                        dispatch(new Object[]{cipher, buffer, Integer.valueOf(0), out,
                                Integer.valueOf(0)}, -1918274405, 1918274405, 0);
                        byte[] current = cipher.streamBuffer;
                        System.arraycopy(current, 85, current, 1, cipher.bufferedCount >>>= 53);
                        available += 11;
                        if (len < available) {
                            System.arraycopy(in, 0, cipher.streamBuffer, cipher.bufferedCount, len);
                            cipher.bufferedCount += len;
                            return 16;
                        }
                        processed = 47;
                    } else {
                        // With at least 16 bytes held, the front block is decrypted to out[0..16]
                        // and the rest shifts down. If the input then fits in the freed space it
                        // is buffered and 16 is returned; otherwise later blocks are written after
                        // these 16 bytes.
                        dispatch(new Object[]{cipher, buffer, Integer.valueOf(0), out,
                                Integer.valueOf(0)}, -1918274405, 1918274405, 0);
                        byte[] current = cipher.streamBuffer;
                        System.arraycopy(current, 16, current, 0, cipher.bufferedCount -= 16);
                        if (len < available + 16) {
                            System.arraycopy(in, inOff, cipher.streamBuffer, cipher.bufferedCount, len);
                            cipher.bufferedCount += len;
                            return 16;
                        }
                        processed = 16;
                    }
                } else {
                    processed = 0;
                }
                // limit is the last input offset at which a full block can start while still
                // leaving a buffer's worth of bytes held back. bufferedNow is at most 15 here, so
                // topping the buffer up to 16 with input bytes forms one block.
                byte[] current = cipher.streamBuffer;
                int limit = inOff + len - current.length;
                int bufferedNow = cipher.bufferedCount;
                int consumed = inOff + 16 - bufferedNow;
                System.arraycopy(in, inOff, current, bufferedNow, 16 - bufferedNow);
                dispatch(new Object[]{cipher, cipher.streamBuffer, Integer.valueOf(0), out,
                        Integer.valueOf(processed)}, -1918274405, 1918274405, 0);
                resultLength = processed + 16;
                // Worked case, tag 16 and buffer 32, empty buffer, inOff 0, len 40: limit is 8 and
                // consumed is 16, one block is written, the loop does not run, and bufferedCount
                // becomes 32 + 8 - 16 = 24, which is 8 data bytes plus 16 possible tag bytes. The
                // loop's bound keeps at least tagLength bytes in the buffer afterwards.
                while ((consumed <= limit ? 1 : 0) == 1) {
                    dispatch(new Object[]{cipher, in, Integer.valueOf(consumed), out, Integer.valueOf(resultLength)},
                            -1918274405, 1918274405, consumed);
                    consumed += 16;
                    resultLength += 16;
                }
                byte[] remaining = cipher.streamBuffer;
                System.arraycopy(in, consumed, remaining, 0,
                        cipher.bufferedCount = remaining.length + limit - consumed);
            } else {
                // Encryption path. The buffer is first topped up to a full block, and if the input
                // is too short to do that it is only buffered and 0 is returned.
                int buffered = cipher.bufferedCount;
                if (buffered > 0) {
                    int available = 16 - buffered;
                    if ((len < available ? 1 : 0) == 1) {
                        System.arraycopy(in, inOff, cipher.streamBuffer, buffered, len);
                        cipher.bufferedCount += len;
                        return 0;
                    }
                    System.arraycopy(in, inOff, cipher.streamBuffer, buffered, available);
                    cipher.processCipherBlock(cipher.streamBuffer, 0, out, 0);
                    inOff += available;
                    len -= available;
                    resultLength = 16;
                } else {
                    resultLength = 0;
                }
                // Whole blocks are then encrypted straight from in, and the leftover, under 16
                // bytes, is kept. For example, with 5 bytes buffered and len 30, 11 bytes complete
                // the first block, one more block follows, 32 bytes are written and 3 stay
                // buffered.
                int limit = len + inOff - 16;
                while (inOff <= limit) {
                    int step = CtrCipher.flowState + 67;
                    flowSeed = step % 128;
                    int parity = step % 2;
                    cipher.processCipherBlock(in, inOff, out, resultLength);
                    inOff += 16;
                    resultLength += 16;
                }
                int rest = cipher.bufferedCount = limit + 16 - inOff;
                System.arraycopy(in, inOff, cipher.streamBuffer, 0, rest);
            }
            result = resultLength;
        }
        return result;
    }

    /**
     * Guards the entry points. started is false before init and after reset has finished an
     * encryption, so this throws IllegalStateException in both cases, with a different message
     * text for each mode.
     */
    private void ensureInitialized() {
        int state = CtrCipher.flowState;
        int step = state + 93;
        flowSeed = step % 128;
        int parity = step % 2;
        if ((!started ? 0 : 1) != 1) {
            if (encrypting) {
                byte mask = (byte) (KeyEvent.keyCodeFromString("") + 18);
                int lengthSeed = AndroidCharacter.getMirror('0') - 17;
                int mixSeed = -1570130463 + ImageFormat.getBitsPerPixel(0);
                int position = -1132128780 + TextUtils.indexOf("", '0', 0, 0);
                short shift = (short) (39 - TextUtils.lastIndexOf("", '0', 0, 0));
                Object[] message = new Object[1];
                decodeBytes(mask, lengthSeed, mixSeed, position, shift, message);
                String text = ((String) message[0]).intern();
                throw new IllegalStateException(text);
            }
            int seed = 127 - (android.os.Process.myTid() >> 22);
            Object[] message = new Object[1];
            decodeChars(null, "",
                    null, seed, message);
            String text = ((String) message[0]).intern();
            throw new IllegalStateException(text);
        }
        state += 13;
        flowSeed = state % 128;
        int finalParity = state % 2;
    }

    /**
     * Advances counterBlock and writes its encryption into block. Because the first call already
     * increments, the initial counter block itself is never used as keystream and stays free for
     * masking the tag.
     */
    private void nextCounterBlock(byte[] block) {
        int step = flowSeed + 57;
        flowState = step % 128;
        int parity = step % 2;
        // Once counterRemaining reaches zero, the counter range is spent and an
        // IllegalStateException is thrown instead of reusing counter values.
        int remaining = this.counterRemaining;
        if (remaining != 0) {
            this.counterRemaining = remaining - 1;
            byte[] counter = this.counterBlock;
            // Adds one to bytes 12..15 as a big-endian 32-bit number, carrying through each byte.
            // For example, ...00 00 00 FF becomes ...00 00 01 00, and a carry out of byte 12 is
            // dropped, so the value wraps mod 2^32.
            int sum15 = (counter[15] & 0xff) + 1;
            counter[15] = (byte) sum15;
            int sum14 = (sum15 >>> 8) + (counter[14] & 0xff);
            counter[14] = (byte) sum14;
            int sum13 = (sum14 >>> 8) + (counter[13] & 0xff);
            counter[13] = (byte) sum13;
            counter[12] = (byte) ((sum13 >>> 8) + (counter[12] & 0xff));
            // The encrypted counter is written to block's first 16 bytes.
            engine.processBlock(counter, 0, block, 0);
            int next = flowState + 15;
            flowSeed = next % 128;
            if ((next % 2 != 0 ? 19 : 8) != 19) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        byte mask = (byte) (-70 - (ViewConfiguration.getEdgeSlop() >> 16));
        long uptime = SystemClock.uptimeMillis();
        int lengthSeed = 24 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
        int mixSeed = -1570130470 - Color.blue(0);
        int position = -1132128814 - View.resolveSize(0, 0);
        short shift = (short) (29 - TextUtils.indexOf("", '0'));
        Object[] message = new Object[1];
        decodeBytes(mask, lengthSeed, mixSeed, position, shift, message);
        String text = ((String) message[0]).intern();
        throw new IllegalStateException(text);
    }

    /**
     * One hash step over up to 16 bytes: the CipherUtils call receives hash and the slice
     * data[offset, offset + length), then ghash.multiplyH updates hash in place. Callers pass
     * length below 16 only for a final partial block.
     */
    private void updateGhash(byte[] hash, byte[] data, int offset, int length) {
        int step = flowState + 47;
        flowSeed = step % 128;
        int parity = step % 2;
        CipherUtils.dispatch(new Object[]{hash, data, Integer.valueOf(offset), Integer.valueOf(length)}, -72643733,
                72643738, offset);
        ghash.multiplyH(hash);
        int next = flowSeed + 65;
        flowState = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            int trap = 38 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Hash step over the full 16 bytes of data starting at offset, used for AAD read straight from
     * the caller's array and for ciphertext in decryption.
     */
    private void ghashBlockAt(byte[] hash, byte[] data, int offset) {
        int step = flowState + 101;
        flowSeed = step % 128;
        if ((step % 2 != 0 ? 53 : 95) != 53) {
            CipherUtils.dispatch(new Object[]{hash, data, Integer.valueOf(offset)}, 623841703, -623841694, offset);
            ghash.multiplyH(hash);
            int next = flowState + 29;
            flowSeed = next % 128;
            if ((next % 2 != 0 ? 1 : 0) != 1) {
                return;
            }
            try {
                int trap = 15 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
        CipherUtils.dispatch(new Object[]{hash, data, Integer.valueOf(offset)}, 623841703, -623841694, offset);
        ghash.multiplyH(hash);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Hash step over a whole 16-byte block starting at index 0, used for completed AAD blocks,
     * encrypted output blocks, the nonce length block and the final length block.
     */
    private void ghashBlocks(byte[] hash, byte[] block) {
        int step = flowSeed + 59;
        flowState = step % 128;
        if ((step % 2 == 0 ? 37 : 1) != 37) {
            CipherUtils.dispatch(new Object[]{hash, block}, -1961822908, 1961822912, (int) System.currentTimeMillis());
            ghash.multiplyH(hash);
            int next = flowState + 105;
            flowSeed = next % 128;
            int parity = next % 2;
            return;
        }
        CipherUtils.dispatch(new Object[]{hash, block}, -1961822908, 1961822912, (int) System.currentTimeMillis());
        ghash.multiplyH(hash);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Routes through dispatch to its slicing branch, so data of any length is hashed in 16-byte
     * steps, with only the last step short.
     */
    private void ghashBytes(byte[] hash, byte[] data, int length) {
        dispatch(new Object[]{this, hash, data, Integer.valueOf(length)}, 1791611376, -1791611374, length);
    }

    /**
     * Handles the final partial block in update: it takes one more keystream block and combines
     * the first length bytes with buffer. When decrypting it hashes before combining and when
     * encrypting after, so the ciphertext is what gets hashed in both cases.
     */
    private void applyKeystream(byte[] buffer, int length, byte[] out, int outOff) {
        int step = flowState + 97;
        flowSeed = step % 128;
        byte[] keystream;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            keystream = new byte[16];
            nextCounterBlock(keystream);
            if ((encrypting ? 1 : 0) != 1) {
                updateGhash(ghashState, buffer, 0, length);
                CipherUtils.dispatch(new Object[]{buffer, Integer.valueOf(0), keystream, Integer.valueOf(length)},
                        1906701781, -1906701766, 0);
            } else {
                CipherUtils.dispatch(new Object[]{buffer, Integer.valueOf(0), keystream, Integer.valueOf(length)},
                        1906701781, -1906701766, 0);
                updateGhash(ghashState, buffer, 0, length);
            }
        } else {
            keystream = new byte[48];
            nextCounterBlock(keystream);
            if (!encrypting) {
                updateGhash(ghashState, buffer, 0, length);
                CipherUtils.dispatch(new Object[]{buffer, Integer.valueOf(0), keystream, Integer.valueOf(length)},
                        1906701781, -1906701766, 0);
            } else {
                CipherUtils.dispatch(new Object[]{buffer, Integer.valueOf(0), keystream, Integer.valueOf(length)},
                        1906701781, -1906701766, 0);
                updateGhash(ghashState, buffer, 0, length);
            }
        }
        // The result is copied out from buffer, and dataLength grows by the partial length so the
        // final length block counts it.
        System.arraycopy(buffer, 0, out, outOff, length);
        dataLength += (long) length;
        int next = flowSeed + 71;
        flowState = next % 128;
        if ((next % 2 == 0 ? 13 : 95) != 13) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Encrypts one 16-byte block from in into out. It needs 16 bytes of room at outOff and throws
     * BufferException otherwise.
     */
    private void processCipherBlock(byte[] in, int inOff, byte[] out, int outOff) {
        int step = flowSeed + 77;
        int state = step % 128;
        flowState = state;
        int parity = step % 2;
        if (out.length - outOff >= 16) {
            // The first data block triggers flushPending so the AAD hash is already in ghashState
            // before any data is hashed.
            if ((dataLength == 0L ? 67 : 1) == 67) {
                state += 45;
                flowSeed = state % 128;
                int innerParity = state % 2;
                flushPending();
            }
            byte[] keystream = new byte[16];
            nextCounterBlock(keystream);
            // The keystream block and the input are passed to CipherUtils, and keystream is then
            // hashed and copied out, so the hashed bytes and the output bytes are the same array.
            CipherUtils.dispatch(new Object[]{keystream, in, Integer.valueOf(inOff)}, 623841703, -623841694, inOff);
            ghashBlocks(ghashState, keystream);
            System.arraycopy(keystream, 0, out, outOff, 16);
            dataLength += 16L;
            int next = flowSeed + 109;
            flowState = next % 128;
            int nextParity = next % 2;
            return;
        }
        long threadTime = SystemClock.currentThreadTimeMillis();
        int seed = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 126;
        Object[] message = new Object[1];
        decodeChars(null, "",
                null, seed, message);
        String text = ((String) message[0]).intern();
        throw new BufferException(text);
    }

    /**
     * Thin wrapper that sends one block to dispatch's last branch, which hashes the input and
     * writes the decrypted block to out at outOff.
     */
    private void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        dispatch(new Object[]{this, in, Integer.valueOf(inOff), out, Integer.valueOf(outOff)}, -1918274405,
                1918274405, inOff);
    }

    /**
     * Returns the instance to its post-init state for the same key and nonce, so a fresh message
     * can be processed without calling init again.
     */
    private void reset() {
        int step = flowState + 117;
        flowSeed = step % 128;
        int parity = step % 2;
        engine.reset();
        ghashState = new byte[16];
        ghashInput = new byte[16];
        ghashOutput = new byte[16];
        pendingBlock = new byte[16];
        pendingCount = 0;
        aadLength = 0L;
        aadSnapshot = 0L;
        // counterBlock is recopied from the initial counter block, so the keystream restarts from
        // the same counter.
        counterBlock = ByteArrays.copy(hashKey);
        counterRemaining = -2;
        bufferedCount = 0;
        dataLength = 0L;
        // Wipes the held data and tag bytes from the previous message before the buffer is reused.
        byte[] buffer = this.streamBuffer;
        if (buffer != null) {
            int next = flowState + 103;
            flowSeed = next % 128;
            int nextParity = next % 2;
            ByteArrays.wipe(buffer);
            if (nextParity != 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        // After encryption, started is cleared and the AAD is not re-fed, so the next encryption
        // must come through init with a new nonce. After decryption, the initial AAD is hashed
        // again for another run.
        if ((encrypting ? 90 : 36) != 36) {
            started = false;
            return;
        }
        byte[] initialAad = this.aad;
        if ((initialAad != null ? 13 : 33) == 13) {
            bufferAad(initialAad, 0, initialAad.length);
            int next = flowSeed + 75;
            flowState = next % 128;
            int nextParity = next % 2;
        }
    }

    @Override
    public final int update(byte[] out, int outOff) throws IllegalStateException, CipherException {
        ensureInitialized();
        // A message with no full data block still needs the AAD hash moved into ghashState before
        // the final block is processed.
        if ((dataLength == 0L ? 56 : 81) == 56) {
            int step = flowSeed + 13;
            flowState = step % 128;
            int parity = step % 2;
            flushPending();
        }
        int length = this.bufferedCount;
        if (this.encrypting) {
            // When encrypting, out needs room for the buffered partial block plus the tag. For
            // example, with 5 bytes buffered and a 16-byte tag it needs 21 bytes.
            if (out.length - outOff < this.tagLength + length) {
                int seed = 127 - (ViewConfiguration.getEdgeSlop() >> 16);
                Object[] message = new Object[1];
                decodeChars(null, "",
                        null, seed, message);
                String text = ((String) message[0]).intern();
                throw new BufferException(text);
            }
        } else {
            int macLength = this.tagLength;
            // When decrypting, fewer buffered bytes than the tag length means the input is too
            // short to contain a tag, and a CipherException is thrown. Otherwise the last
            // tagLength bytes are the received tag and only the bytes before them are decrypted.
            if (length < macLength) {
                float maxVolume = AudioTrack.getMaxVolume();
                int seed = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 126;
                Object[] message = new Object[1];
                decodeChars(null, "", null,
                        seed, message);
                String text = ((String) message[0]).intern();
                throw new CipherException(text);
            }
            length -= macLength;
            if (out.length - outOff < length) {
                int seed = 127 - TextUtils.getCapsMode("", 0, 0);
                Object[] message = new Object[1];
                decodeChars(null, "",
                        null, seed, message);
                String text = ((String) message[0]).intern();
                throw new BufferException(text);
            }
        }
        // Only a non-empty partial block is processed; a stream ending on a block boundary leaves
        // length 0 here.
        if (length > 0) {
            applyKeystream(streamBuffer, length, out, outOff);
        }
        long previousAadLength = this.aadLength;
        int pending = this.pendingCount;
        // The pending AAD tail is added to aadLength. If this total is now larger than
        // aadSnapshot, some associated data was hashed after the data started, and the branch
        // below folds it into ghashState with a correction.
        if (((this.aadLength = previousAadLength + pending) > aadSnapshot ? 61 : 49) == 61) {
            int step = flowSeed + 73;
            flowState = step % 128;
            int parity = step % 2;
            if (pending > 0) {
                updateGhash(ghashInput, pendingBlock, 0, pending);
                int next = flowState + 53;
                flowSeed = next % 128;
                int nextParity = next % 2;
            }
            if (aadSnapshot > 0L) {
                CipherUtils.dispatch(new Object[]{ghashInput, ghashOutput}, -1961822908,
                        1961822912, (int) System.currentTimeMillis());
                int next = flowSeed + 57;
                flowState = next % 128;
                int nextParity = next % 2;
            }
            // Number of 16-byte data blocks rounded up, worked from bits: for 40 bytes, (320 +
            // 127) >>> 7 = 3. It is the exponent passed to entropySink for the late-AAD
            // correction.
            long exponent = (dataLength << 3) + 127L >>> 7;
            byte[] power = new byte[16];
            // The sink is built once per key from hashSubkey and set to null by init whenever a
            // new key is loaded.
            if (entropySink == null) {
                (entropySink = new NonceBuffer()).consume(hashSubkey);
            }
            entropySink.accept(exponent, power);
            CipherUtils.dispatch(new Object[]{ghashInput, power}, 597970566, -597970552,
                    (int) System.currentTimeMillis());
            CipherUtils.dispatch(new Object[]{ghashState, ghashInput}, -1961822908, 1961822912,
                    (int) System.currentTimeMillis());
            int next = flowState + 69;
            flowSeed = next % 128;
            int nextParity = next % 2;
        }
        // Final length block: the AAD length in bits is passed for offset 0 and the data length in
        // bits for offset 8. For example, 20 AAD bytes and 40 data bytes give 160 and 320.
        byte[] lastBlock = new byte[16];
        BufferCodec.dispatch(new Object[]{Long.valueOf(this.aadLength << 3), lastBlock, Integer.valueOf(0)},
                1690742714, -1690742714, 0);
        BufferCodec.dispatch(new Object[]{Long.valueOf(dataLength << 3), lastBlock, Integer.valueOf(8)},
                1690742714, -1690742714, 8);
        ghashBlocks(ghashState, lastBlock);
        byte[] tagBlock = new byte[16];
        // The initial counter block is encrypted and combined with the closed hash to give the
        // full 16-byte tag. Only its first tagLength bytes are kept in tail.
        engine.processBlock(hashKey, 0, tagBlock, 0);
        CipherUtils.dispatch(new Object[]{tagBlock, ghashState}, -1961822908, 1961822912, (int) System.currentTimeMillis());
        int macSize = this.tagLength;
        System.arraycopy(tagBlock, 0, tail = new byte[macSize], 0, macSize);
        // When encrypting, the tag is written right after the partial block at outOff +
        // bufferedCount and counted in the returned length.
        if ((this.encrypting ? 18 : 1) != 1) {
            int step = flowSeed + 9;
            flowState = step % 128;
            int parity = step % 2;
            System.arraycopy(tail, 0, out, outOff + this.bufferedCount, this.tagLength);
            length += this.tagLength;
        } else {
            int receivedLength = this.tagLength;
            byte[] received = new byte[receivedLength];
            // The received tag is read from the buffer just after the data bytes, then compared in
            // constant time. A mismatch throws CipherException; the plaintext of the partial block
            // has already been written to out by then.
            System.arraycopy(streamBuffer, length, received, 0, receivedLength);
            if (!ByteArrays.constantTimeEquals(tail, received)) {
                byte mask = (byte) (View.getDefaultSize(0, 0) - 100);
                int lengthSeed = 11 - TextUtils.indexOf("", '0');
                int mixSeed = (ViewConfiguration.getScrollBarFadeDuration() >> 16) - 1570130426;
                long realtime = SystemClock.elapsedRealtime();
                int position = (realtime < 0L ? -1 : realtime == 0L ? 0 : 1) - 1132128837;
                long realtimeAgain = SystemClock.elapsedRealtime();
                short shift = (short) ((realtimeAgain < 0L ? -1 : realtimeAgain == 0L ? 0 : 1) + 112);
                Object[] message = new Object[1];
                decodeBytes(mask, lengthSeed, mixSeed, position, shift, message);
                String text = ((String) message[0]).intern();
                throw new CipherException(text);
            }
        }
        // Both modes end by resetting. This clears the buffer, and after encryption it also
        // requires a new init.
        reset();
        return length;
    }

    @Override
    public final int doFinal(byte[] in, int inOff, int len, byte[] out) throws InputLengthException {
        return ((Integer) dispatch(new Object[]{this, in, Integer.valueOf(inOff), Integer.valueOf(len), out},
                -198133167, 198133168, inOff)).intValue();
    }

    /**
     * Moves the AAD hash into ghashState at the first data block. The full-block hash is copied to
     * ghashOutput, any pending tail is hashed into that copy, and aadSnapshot records how many AAD
     * bytes the copy covers.
     */
    private void flushPending() {
        if (aadLength > 0L) {
            int step = flowState + 91;
            flowSeed = step % 128;
            int parity = step % 2;
            System.arraycopy(ghashInput, 0, ghashOutput, 0, 16);
            aadSnapshot = aadLength;
        }
        int pending = this.pendingCount;
        if ((pending > 0 ? 0 : 1) == 0) {
            updateGhash(ghashOutput, pendingBlock, 0, pending);
            aadSnapshot += (long) this.pendingCount;
        }
        // With no associated data at all, aadSnapshot stays 0 and ghashState keeps its all-zero
        // start.
        if ((aadSnapshot > 0L ? 0 : 1) == 0) {
            int step = flowState + 55;
            flowSeed = step % 128;
            int parity = step % 2;
            System.arraycopy(ghashOutput, 0, ghashState, 0, 16);
        }
        int step = flowSeed + 87;
        flowState = step % 128;
        int parity = step % 2;
    }

    /**
     * Adds associated data to ghashInput in 16-byte blocks, keeping the remainder in pendingBlock.
     * When bytes are already pending, copying starts at data index 0 and off is recomputed, so the
     * callers here pass off 0.
     */
    private void bufferAad(byte[] data, int off, int len) {
        ensureInitialized();
        int pending = this.pendingCount;
        // Worked case, 10 bytes pending and len 20: 6 bytes complete the pending block, which is
        // hashed with aadLength += 16. The remaining 14 bytes do not make a full block and become
        // the new pending tail.
        if ((pending > 0 ? 0 : 1) != 1) {
            off = 16 - pending;
            if ((len < off ? 1 : 0) == 1) {
                int step = flowState + 79;
                flowSeed = step % 128;
                int parity = step % 2;
                System.arraycopy(data, 0, pendingBlock, pending, len);
                this.pendingCount += len;
                int next = flowSeed + 97;
                flowState = next % 128;
                int nextParity = next % 2;
                return;
            }
            System.arraycopy(data, 0, pendingBlock, pending, off);
            ghashBlocks(ghashInput, pendingBlock);
            aadLength += 16L;
            len -= off;
        }
        // Whole blocks are hashed straight from data. What remains, limit + 16 - off bytes and
        // always under 16, is copied into pendingBlock.
        int limit = len + off - 16;
        for (; off <= limit; off += 16) {
            ghashBlockAt(ghashInput, data, off);
            aadLength += 16L;
        }
        limit += 16;
        int rest = this.pendingCount = limit - off;
        System.arraycopy(data, off, pendingBlock, 0, rest);
    }

    /**
     * Worst-case output size for the next step, counting the bytes already buffered. Encryption
     * adds the tag length, and decryption subtracts it, returning 0 if the total cannot yet hold a
     * tag. For example, decrypting with 20 buffered, len 10 and a 16-byte tag gives 14.
     */
    public final int getOutputSize(int len) {
        int total = len + bufferedCount;
        if ((encrypting ? 83 : 40) != 40) {
            int step = flowState + 35;
            flowSeed = step % 128;
            int parity = step % 2;
            return total + this.tagLength;
        }
        int macSize = this.tagLength;
        if ((total < macSize ? 26 : 67) != 67) {
            return 0;
        }
        int size = total - macSize;
        int step = flowState + 9;
        flowSeed = step % 128;
        if (step % 2 == 0) {
            return size;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final void init(boolean encrypting, Host params)
            throws IllegalArgumentException {
        this.encrypting = encrypting;
        tail = null;
        // started is set before validation, so a failed init can still leave started true with the
        // previous key material.
        started = true;
        byte[] nonce;
        ByteChunk key;
        resolve: {
            if ((params instanceof KeyWrapper2 ? 12 : 34) != 34) {
                int step = flowSeed + 23;
                flowState = step % 128;
                int parity = step % 2;
                KeyWrapper2 aeadParams = (KeyWrapper2) params;
                int macBits;
                invalid: {
                    if (parity == 0) {
                        nonce = (byte[]) KeyWrapper2.dispatch(new Object[]{aeadParams}, 450711058, -450711055,
                                System.identityHashCode(aeadParams));
                        this.aad = (byte[]) KeyWrapper2.dispatch(new Object[]{aeadParams}, -1932328875, 1932328877,
                                System.identityHashCode(aeadParams));
                        macBits = ((Integer) KeyWrapper2.dispatch(new Object[]{aeadParams}, 1918015592, -1918015592,
                                System.identityHashCode(aeadParams))).intValue();
                        if (macBits < 41) {
                            break invalid;
                        }
                    } else {
                        nonce = (byte[]) KeyWrapper2.dispatch(new Object[]{aeadParams}, 450711058, -450711055,
                                System.identityHashCode(aeadParams));
                        this.aad = (byte[]) KeyWrapper2.dispatch(new Object[]{aeadParams}, -1932328875, 1932328877,
                                System.identityHashCode(aeadParams));
                        macBits = ((Integer) KeyWrapper2.dispatch(new Object[]{aeadParams}, 1918015592, -1918015592,
                                System.identityHashCode(aeadParams))).intValue();
                        // On this branch a tag below 32 bits is rejected; below, it must also be
                        // at most 128 bits.
                        if (macBits < 32) {
                            break invalid;
                        }
                    }
                    if ((macBits <= 128 ? 79 : 2) != 2) {
                        int next = flowSeed + 37;
                        flowState = next % 128;
                        // On the % 8 branch only whole bytes are accepted, so 96 bits gives
                        // tagLength 12 and 128 gives 16. Any rejected value is reported with the
                        // bit count appended to the message.
                        if (next % 2 == 0 ? macBits << 127 == 0 : macBits % 8 == 0) {
                            tagLength = macBits / 8;
                            key = (ByteChunk) KeyWrapper2.dispatch(new Object[]{aeadParams}, -2050064651, 2050064652,
                                    System.identityHashCode(aeadParams));
                            int after = flowState + 79;
                            flowSeed = after % 128;
                            int afterParity = after % 2;
                            break resolve;
                        }
                    }
                }
                StringBuilder builder = new StringBuilder();
                int seed = 127 - KeyEvent.getDeadChar(0, 0);
                Object[] message = new Object[1];
                decodeChars(null, "",
                        null, seed, message);
                String text = builder.append(((String) message[0]).intern()).append(macBits).toString();
                throw new IllegalArgumentException(text);
            }
            if (!(params instanceof DelegatingSource)) {
                byte mask = (byte) (-48 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                int lengthSeed = TextUtils.indexOf("", '0', 0, 0) + 22;
                int mixSeed = (android.os.Process.myPid() >> 22) - 1570130430;
                int position = -1132128939 - KeyEvent.keyCodeFromString("");
                short shift = (short) (57 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                Object[] message = new Object[1];
                decodeBytes(mask, lengthSeed, mixSeed, position, shift, message);
                String text = ((String) message[0]).intern();
                throw new IllegalArgumentException(text);
            }
            // DelegatingSource carries no associated data and no tag size, so aad is cleared and a
            // full 16-byte tag is used.
            DelegatingSource ivParams = (DelegatingSource) params;
            nonce = (byte[]) DelegatingSource.select(new Object[]{ivParams}, -1783751134, 1783751134,
                    System.identityHashCode(ivParams));
            this.aad = null;
            tagLength = 16;
            key = (ByteChunk) DelegatingSource.select(new Object[]{ivParams}, 1446066020, -1446066019,
                    System.identityHashCode(ivParams));
        }
        // The decrypting buffer holds one block plus tagLength bytes, so the held-back tag bytes
        // never block a full data block from being processed.
        streamBuffer = new byte[encrypting ? 16 : tagLength + 16];
        if (nonce != null && nonce.length > 0) {
            // Encryption refuses a nonce equal to the previous one, unless a key is supplied whose
            // bytes differ from the previous key. A keyless init with a repeated nonce is also
            // refused.
            if ((encrypting ? 54 : 71) == 54) {
                byte[] previousNonce = this.iv;
                if (previousNonce != null && ByteArrays.areEqual(previousNonce, nonce)) {
                    if (key == null) {
                        byte mask = (byte) ((byte) KeyEvent.getModifierMetaStateMask() - 68);
                        int lengthSeed = 26 - TextUtils.getOffsetBefore("", 0);
                        int mixSeed = TextUtils.lastIndexOf("", '0', 0) - 1570130435;
                        long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                        int position = (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1) - 1132128909;
                        short shift = (short) (115 - (ViewConfiguration.getEdgeSlop() >> 16));
                        Object[] message = new Object[1];
                        decodeBytes(mask, lengthSeed, mixSeed, position, shift, message);
                        String text = ((String) message[0]).intern();
                        throw new IllegalArgumentException(text);
                    }
                    byte[] previousKey = this.tag;
                    if (previousKey != null && ByteArrays.areEqual(previousKey,
                            (byte[]) ByteChunk.dispatch(new Object[]{key}, 86136706, -86136706,
                                    System.identityHashCode(key)))) {
                        byte mask = (byte) (-69 - ExpandableListView.getPackedPositionGroup(0L));
                        int lengthSeed = (ViewConfiguration.getJumpTapTimeout() >> 16) + 26;
                        int mixSeed = -1570130437 - TextUtils.indexOf("", '0');
                        int position = -1132128908 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                        short shift = (short) (114 - ImageFormat.getBitsPerPixel(0));
                        Object[] message = new Object[1];
                        decodeBytes(mask, lengthSeed, mixSeed, position, shift, message);
                        String text = ((String) message[0]).intern();
                        throw new IllegalArgumentException(text);
                    }
                }
            }
            this.iv = nonce;
            // Remembers the raw key bytes so the next encrypting init can compare them for the
            // nonce-reuse check.
            if ((key != null ? 1 : 0) == 1) {
                this.tag = (byte[]) ByteChunk.dispatch(new Object[]{key}, 86136706, -86136706,
                        System.identityHashCode(key));
            }
            // Without a key, the existing engine key and hash subkey are reused, which requires an
            // earlier init that supplied a key.
            if ((key != null ? 0 : 1) != 0) {
                if (hashSubkey == null) {
                    byte mask = (byte) (Drawable.resolveOpacity(0, 0) - 38);
                    int lengthSeed = 26 - TextUtils.indexOf("", "", 0);
                    int mixSeed = (ViewConfiguration.getMaximumFlingVelocity() >> 16) - 1570130460;
                    int position = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 1132128872;
                    short shift = (short) TextUtils.getCapsMode("", 0, 0);
                    Object[] message = new Object[1];
                    decodeBytes(mask, lengthSeed, mixSeed, position, shift, message);
                    String text = ((String) message[0]).intern();
                    throw new IllegalArgumentException(text);
                }
            } else {
                int step = flowState + 45;
                flowSeed = step % 128;
                int parity = step % 2;
                // A new key reloads the engine, computes the hash subkey as the encryption of a
                // zero block (encrypted in place), gives it to ghash, and drops the entropy sink
                // built for the old subkey.
                engine.init(key);
                byte[] subkey = new byte[16];
                hashSubkey = subkey;
                engine.processBlock(subkey, 0, subkey, 0);
                ghash.init(hashSubkey);
                entropySink = null;
            }
            byte[] counterStart = new byte[16];
            hashKey = counterStart;
            byte[] currentNonce = this.iv;
            // A 12-byte nonce becomes the counter start directly: nonce bytes 0..11 followed by 00
            // 00 00 01.
            if (currentNonce.length == 12) {
                System.arraycopy(currentNonce, 0, counterStart, 0, currentNonce.length);
                hashKey[15] = 1;
            } else {
                // Any other nonce length is hashed, zero-padded in 16-byte slices, into the
                // counter start, followed by a block carrying the nonce length in bits at offset
                // 8. For example, a 16-byte nonce gives 128.
                int length = currentNonce.length;
                dispatch(new Object[]{this, counterStart, currentNonce, Integer.valueOf(length)},
                        1791611376, -1791611374, length);
                byte[] lengthBlock = new byte[16];
                BufferCodec.dispatch(new Object[]{Long.valueOf((long) this.iv.length << 3),
                        lengthBlock, Integer.valueOf(8)}, 1690742714, -1690742714, 8);
                ghashBlocks(hashKey, lengthBlock);
                int step = flowState + 123;
                flowSeed = step % 128;
                int parity = step % 2;
            }
            // Same per-message reset as in reset, but without touching started, so the message can
            // begin right away.
            ghashState = new byte[16];
            ghashInput = new byte[16];
            ghashOutput = new byte[16];
            pendingBlock = new byte[16];
            pendingCount = 0;
            aadLength = 0L;
            aadSnapshot = 0L;
            counterBlock = ByteArrays.copy(hashKey);
            counterRemaining = -2;
            bufferedCount = 0;
            dataLength = 0L;
            byte[] initialAad = this.aad;
            if ((initialAad != null ? 86 : 42) == 86) {
                int step = flowSeed + 97;
                flowState = step % 128;
                if (step % 2 == 0) {}
                bufferAad(initialAad, 0, initialAad.length);
            }
            return;
        }
        // Reached only when the nonce is null or empty.
        int seed = 127 - Drawable.resolveOpacity(0, 0);
        Object[] message = new Object[1];
        decodeChars(null, "",
                null, seed, message);
        String text = ((String) message[0]).intern();
        throw new IllegalArgumentException(text);
    }

    /**
     * Accepts only an engine with a 16-byte block, because the counter and hash arithmetic in this
     * class assume 16-byte blocks; other sizes raise IllegalArgumentException. The byte argument
     * is not read.
     */
    private CtrCipher(AesEngine engine, byte unused) {
        if (engine.getBlockSize() == 16) {
            GhashEngine multiplier = new GhashEngine();
            this.engine = engine;
            ghash = multiplier;
            return;
        }
        byte mask = (byte) (83 - (ViewConfiguration.getPressedStateDuration() >> 16));
        int lengthSeed = (ViewConfiguration.getScrollBarSize() >> 8) + 29;
        int mixSeed = Color.rgb(0, 0, 0) - 1553353220;
        long uptime = SystemClock.uptimeMillis();
        int position = -1132128979 + (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
        float minVolume = AudioTrack.getMinVolume();
        short shift = (short) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) - 10);
        Object[] message = new Object[1];
        decodeBytes(mask, lengthSeed, mixSeed, position, shift, message);
        String text = ((String) message[0]).intern();
        throw new IllegalArgumentException(text);
    }

    public CtrCipher(AesEngine engine) {
        this(engine, (byte) 0);
    }

    // Builds a method name from the encoded name bytes; the result is stored in out[0].
    private static void decodeName(int offsetSeed, int valueSeed, byte lengthSeed, Object[] out) {
        int value = 106 - valueSeed;
        int position = 4 - offsetSeed * 3;
        byte[] source = methodNameBytes;
        int length = lengthSeed * 4 + 1;
        byte[] result = new byte[length];
        int last = length - 1;
        int index;
        if (source == null) {
            value += last;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            result[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                out[0] = new String(result, 0);
                return;
            }
            value = source[position] + value;
            position++;
            index = nextIndex;
        }
    }

    /**
     * Assigns the name source and its seed. Both the static initializer and decodeName depend on
     * it having run first.
     */
    static void initEncoded() {
        methodNameBytes = new byte[]{};
        methodNameSeed = 127;
    }

    /**
     * Throws any Throwable without declaring it: the unchecked cast to T lets checked exceptions
     * pass unseen by the compiler. The RuntimeException return type lets callers write throw
     * rethrow(e) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

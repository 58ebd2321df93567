/*
 * Builds a PrivateKeyInfo from a key holder by testing its runtime type against a fixed chain of
 * holder classes. Each branch picks an algorithm identifier and wraps the holder's byte arrays or
 * encodings as the key body. Two helpers, readKeyBundle and readTlv, split a serialized payload
 * into an index, four equal slices and a trailing serialized parameter object. Error messages come
 * from decodeStringInto, which calls helper methods looked up by reflection and cached in
 * ReflectionCache.methodCache. That decoder reads the static tables set up by the static
 * initializer. Several static counters are updated mod 128 as calls run, and this state is shared
 * by every method in the class.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Every member is static. The static initializer must finish before decodeStringInto or decodeName
 * run, because both read tables that initTables assigns.
 */
public final class BlockCodec {
    /**
     * Source bytes for decodeName, which reads them by position to build method names one
     * character at a time. initTables assigns it.
     */
    private static byte[] stringTable;
    private static int stringSeed;
    /**
     * Read by decodeStringInto only when no byte table is available. Each entry is XORed with the
     * same 64-bit constant used on the byte path before it is used.
     */
    private static short[] shortTable;
    /**
     * guardA and guardB are updated alternately by adding a constant and reducing mod 128, so
     * after their first update they hold values from 0 to 127.
     */
    private static int guardA = 0;
    private static int guardB = 1;
    /**
     * stateA and stateB work like guardA and guardB and are also kept in 0..127. They are updated
     * by readKeyBundle, readTlv, readBlock and the packing loop in readBlock.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * keyMask, xorKeyA and xorKeyB are never used directly. Each is XORed with
     * 0xf0a445a3044a0a79L, which promotes the int to a sign-extended long, and then cast back to
     * int, which keeps only the low 32 bits of the result.
     */
    private static int keyMask = 24928056;
    private static int xorKeyA = 71961186;
    private static int xorKeyB = 582816690;
    /**
     * Starts as a non-null empty array, so the `table != null` checks in decodeStringInto take the
     * byte-table branches rather than the shortTable ones.
     */
    private static byte[] byteTable = new byte[]{};

    static {
        // Runs once when the class is loaded, so stringTable is assigned before any reflective
        // name lookup reads it.
        initTables();
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decodeStringInto(byte mask, int encodedLength, int salt, int offset, short delta, Object[] result) {
        // The whole body sits in a try that catches every Throwable and rethrows it through
        // sneakyThrow. Checked exceptions from reflection or from the helpers therefore escape
        // without being declared.
        try {
            // Holds the cursor shared with the reflective helper: index is the table position read
            // next, value is the latest character, previous is the one before it, and position
            // counts the characters produced.
            StringDecoder1 state = new StringDecoder1();
            StringBuilder builder = new StringBuilder();
            // Passed as the second int argument to the first helper call. The helper returns the
            // character count, or -1 when the count must be read from the tables.
            int lengthKey = BlockCodec.xorKeyA;
            Throwable failure;
            // Any failure in a reflective step breaks out of this labeled block to the unwrapping
            // code below, so result[0] is left unset whenever an exception is thrown.
            decode: {
                int count;
                try {
                    // The array is filled from the end, but args[0]=encodedLength and
                    // args[1]=lengthKey still match the (int, int) signature requested below.
                    Object[] args = new Object[2];
                    args[1] = lengthKey;
                    args[0] = encodedLength;
                    // Resolved methods are cached in a shared map under fixed int keys. The first
                    // call does the class load and name lookup, and later calls reuse the stored
                    // Method.
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(1450409688);
                    if (method == null) {
                        // The cached entry under 1450409688 is shared with the second lookup
                        // further down, so whichever of the two runs first fills the cache for
                        // both.
                        Class owner = (Class) ReflectionCache.loadClass(Color.rgb(0, 0, 0) + 16777283,
                                (char) (38944 - (ViewConfiguration.getTouchSlop() >> 8)),
                                TextUtils.lastIndexOf("", '0') + 830);
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        Object[] name = new Object[1];
                        // decodeName is given count 0, so its name length is 0*4+1 = 1. It writes
                        // a single character and returns before reading stringTable.
                        decodeName(first, second, (byte) (second - 1), name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = owner.getMethod(methodName, types);
                        cache.put(1450409688, method);
                    }
                    // A null return would fail on unboxing. That NullPointerException is caught
                    // like any other failure and becomes the rethrown error.
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    failure = error;
                    break decode;
                }
                int fromTable;
                // A result of -1 means the real count is stored in the tables, so fromTable is set
                // and read further down. Only the guard counters change here.
                if (count == -1) {
                    int counter = guardA + 25;
                    int next = guardB = counter % 128;
                    int parity = counter % 2;
                    int nextCounter = next + 79;
                    guardA = nextCounter % 128;
                    int nextParity = nextCounter % 2;
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
                // Selects 25 exactly when fromTable is non-zero, so this block runs only for the
                // table-count case.
                if ((fromTable != 0 ? 25 : 11) == 25) {
                    int counter = guardA + 87;
                    guardB = counter % 128;
                    if ((counter % 2 == 0 ? 20 : 52) != 52) {
                        try {
                            throw null;
                        } catch (Throwable error) {
                            throw error;
                        }
                    }
                    // Builds a converted copy of byteTable one byte at a time through a second
                    // cached helper under 41066018. The static field itself is left untouched;
                    // only the local reference is replaced.
                    byte[] table = BlockCodec.byteTable;
                    if (table != null) {
                        int length = table.length;
                        byte[] decoded = new byte[length];
                        // Runs once per byte. With the initial empty byteTable the length is 0 and
                        // the body never runs.
                        for (int j = 0; (j < length ? 52 : 87) != 87; j++) {
                            byte raw = table[j];
                            byte converted;
                            try {
                                Object[] args = {(int) raw};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(41066018);
                                if (method == null) {
                                    int classId = View.MeasureSpec.getSize(0) + 27;
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    Class owner = (Class) ReflectionCache.loadClass(classId,
                                            (char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)
                                            + 52538), KeyEvent.getDeadChar(0, 0) + 2165);
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    // All three arguments are 0, so decodeName again produces a
                                    // one-character name from length 0*4+1.
                                    decodeName(first, second, (byte) second, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(41066018, method);
                                }
                                // A failure on any single byte aborts the whole decode through the
                                // labeled break, so the partial decoded array is discarded.
                                converted = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable error) {
                                failure = error;
                                break decode;
                            }
                            decoded[j] = converted;
                        }
                        table = decoded;
                    }
                    // After the copy above, table is null only if byteTable was null. In that case
                    // the count is read from shortTable at offset plus the masked keyMask.
                    if (table != null) {
                        byte[] source = BlockCodec.byteTable;
                        int maskKey = BlockCodec.keyMask;
                        int position;
                        try {
                            Object[] args = new Object[2];
                            args[1] = maskKey;
                            args[0] = offset;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(1450409688);
                            if (method == null) {
                                int classId = 67 - Color.blue(0);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class owner = (Class) ReflectionCache.loadClass(classId,
                                        (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 38943),
                                        829 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                byte first = (byte) 0;
                                byte second = (byte) (first + 1);
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 1), name);
                                String methodName = (String) name[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = owner.getMethod(methodName, types);
                                cache.put(1450409688, method);
                            }
                            // The helper maps offset and keyMask to the table position that holds
                            // the count byte.
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable error) {
                            failure = error;
                            break decode;
                        }
                        // The inner cast keeps the low 8 bits of the XORed entry as a signed byte,
                        // from -128 to 127. The low 32 bits of xorKeyA after its XOR are then
                        // added in int arithmetic, and the sum is the character count.
                        count = (byte) ((byte) (int) (source[position]
                                ^ 0xf0a445a3044a0a79L) + (int) (BlockCodec.xorKeyA ^ 0xf0a445a3044a0a79L));
                    } else {
                        // Same derivation as the byte path, but the XORed entry is kept as a
                        // signed 16-bit short before the masked xorKeyA is added.
                        count = (short) ((short) (int) (shortTable[offset + (int) (BlockCodec.keyMask ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int) (BlockCodec.xorKeyA ^ 0xf0a445a3044a0a79L));
                    }
                }
                // Only a positive count produces characters. A count of zero or less skips the
                // loop and leaves result[0] as the empty string built from the empty builder.
                if ((count > 0 ? 9 : 4) != 4) {
                    // Start position for reading. Because the loop reads state.index-- it walks
                    // the table backwards. One extra step is added when the count came from the
                    // tables.
                    state.index = offset + count - 2 + (int) (BlockCodec.keyMask ^ 0xf0a445a3044a0a79L)
                            + ((fromTable != 0 ? 58 : 38) != 38 ? 1 : 0);
                    // The third reflective helper receives the cursor, salt, xorKeyB and the
                    // builder. Its return value is cast to StringBuilder, and state.value is
                    // appended to it as the first character.
                    int key = BlockCodec.xorKeyB;
                    Object appended;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = key;
                        args[1] = salt;
                        args[0] = state;
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(1865008631);
                        if (method == null) {
                            int classId = (byte) KeyEvent.getModifierMetaStateMask() + 42;
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            Class owner = (Class) ReflectionCache.loadClass(classId,
                                    (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                                    182 - Color.green(0));
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = owner.getMethod("", types);
                            cache.put(1865008631, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.value);
                    // Every later character is computed relative to this one, so previous must be
                    // set before the loop starts.
                    state.previous = state.value;
                    // When byteTable exists, an XORed copy is built and a guard counter is
                    // advanced. hasTable then records whether any table is present for the loop's
                    // branch choice.
                    byte[] table = BlockCodec.byteTable;
                    if (table != null) {
                        int length = table.length;
                        byte[] decoded = new byte[length];
                        for (int j = 0; j < length; j++) {
                            decoded[j] = (byte) (int) (table[j] ^ 0xf0a445a3044a0a79L);
                        }
                        int counter = guardB + 121;
                        guardA = counter % 128;
                        int parity = counter % 2;
                        table = decoded;
                    }
                    int hasTable = table != null ? 1 : 0;
                    // position starts at 1 because the first character was already appended above,
                    // so the loop adds count-1 more and the result has count characters in total.
                    state.position = 1;
                    while (state.position < count) {
                        if (hasTable != 0) {
                            // Reads the current index and then moves it down by one. The entry is
                            // XORed with the 64-bit constant and cast to a signed byte.
                            byte encoded = (byte) (int) (BlockCodec.byteTable[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            // (byte)(encoded+delta) wraps into -128..127 and is XORed with mask.
                            // The result is added to previous, and the char cast wraps mod 65536.
                            // For example, previous 65, encoded 3, delta 2 and mask 0 give
                            // 65+5=70.
                            state.value = (char) (state.previous + ((byte) (encoded + delta) ^ mask));
                        } else {
                            // Same step as the byte path, using a 16-bit signed value so the wrap
                            // happens at the short range instead.
                            short encoded = (short) (int) (shortTable[state.index--] ^ 0xf0a445a3044a0a79L);
                            state.value = (char) (state.previous + ((short) (encoded + delta) ^ mask));
                        }
                        builder.append(state.value);
                        state.previous = state.value;
                        state.position++;
                    }
                }
                // The caller reads the string from result[0]. This is the only path that sets it.
                result[0] = builder.toString();
                return;
            }
            // Reflective calls wrap a helper's own exception as the cause of the thrown one.
            // Rethrowing the cause surfaces the original error, and the wrapper is thrown only
            // when it has no cause.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Always throws. The return type only lets the call sit after a throw keyword.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Layout read from the payload: an index of ceil(height/8) bytes, then four slices of
     * getSize() bytes each, then a serialized EncodedPayload filling the rest of the array.
     */
    private static KeyBundle3 readKeyBundle(SealedPayload2 payload) throws IOException {
        byte[] data = payload.getPayload();
        int size = payload.getSpec().getSize();
        int height = payload.getSpec().getHeight();
        // Rounds the bit height up to whole bytes. For example, height 10 needs (10+7)/8 = 2 bytes
        // and height 16 needs 2.
        int indexLength = (height + 7) / 8;
        long index = PayloadCodec.readLength(data, indexLength);
        // The index is validated against the height before any slicing. An invalid index skips
        // straight to the IllegalArgumentException at the end of the method.
        if (PayloadCodec.isValidLength(height, index)) {
            // Each slice starts where the previous one ends. With indexLength 2 and size 32 the
            // slices begin at 2, 34, 66 and 98, and the rest begins at 130.
            byte[] first = PayloadCodec.slice(data, indexLength, size);
            int secondStart = indexLength + size;
            byte[] second = PayloadCodec.slice(data, secondStart, size);
            int thirdStart = secondStart + size;
            byte[] third = PayloadCodec.slice(data, thirdStart, size);
            int fourthStart = thirdStart + size;
            byte[] fourth = PayloadCodec.slice(data, fourthStart, size);
            int restStart = fourthStart + size;
            // The trailing part takes every byte after the four slices, and that same array is
            // also passed to the bundle as its sixth field.
            byte[] rest = PayloadCodec.slice(data, restStart, data.length - restStart);
            EncodedPayload encodedPayload;
            try {
                // A ClassNotFoundException during deserialization becomes an IOException. Other
                // failures from deserialize propagate as they are thrown.
                encodedPayload = (EncodedPayload) PayloadCodec.deserialize(rest, EncodedPayload.class);
            } catch (ClassNotFoundException e) {
                StringBuilder builder = new StringBuilder();
                // The six decoder arguments are computed from platform calls on constant inputs
                // and select which message decodeStringInto builds.
                byte mask = (byte) (TextUtils.getTrimmedLength("") + 56);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                int encodedLength = -(zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                int salt = TextUtils.indexOf("", "", 0, 0) - 653728104;
                int offset = TextUtils.getTrimmedLength("") - 87446786;
                short delta = (short) (TextUtils.getOffsetBefore("", 0) + 12);
                Object[] decoded = new Object[1];
                decodeStringInto(mask, encodedLength, salt, offset, delta, decoded);
                // The decoded prefix comes first and the original exception message is appended
                // after it. A null message is appended by StringBuilder as the text "null".
                String message = builder.append(((String) decoded[0]).intern()).append(e.getMessage()).toString();
                throw new IOException(message);
            }
            int counter = stateA + 65;
            stateB = counter % 128;
            int parity = counter % 2;
            // The dispatched value is compared with (1L << height) - 1, the largest index for that
            // height. For height 10 this is 1023.
            if (((Long) EncodedPayload.dispatch(new Object[]{encodedPayload}, 2051393536, -2051393533,
                    System.identityHashCode(encodedPayload))).longValue() != (1L << height) - 1L) {
                // When the value differs from that default, dispatch is called again and its
                // result is stored in the bundle through the seven-argument constructor.
                long maxIndex = ((Long) EncodedPayload.dispatch(new Object[]{encodedPayload}, 2051393536, -2051393533,
                        System.identityHashCode(encodedPayload))).longValue();
                return new KeyBundle3(index, first, second, third, fourth, rest, maxIndex);
            }
            // When the value equals the default, the six-argument constructor is used and no
            // explicit maximum index is stored.
            KeyBundle3 bundle = new KeyBundle3(index, first, second, third, fourth, rest);
            int nextCounter = stateB + 63;
            stateA = nextCounter % 128;
            int nextParity = nextCounter % 2;
            return bundle;
        }
        // Reached only when isValidLength rejects the index. The decoded message becomes an
        // IllegalArgumentException rather than an IOException.
        byte mask = (byte) (Color.alpha(0) + 69);
        int encodedLength = TextUtils.lastIndexOf("", '0', 0) - 7;
        int salt = -653728050 - AndroidCharacter.getMirror('0');
        int offset = -87446822 - TextUtils.lastIndexOf("", '0');
        short delta = (short) (-110 - ImageFormat.getBitsPerPixel(0));
        Object[] decoded = new Object[1];
        decodeStringInto(mask, encodedLength, salt, offset, delta, decoded);
        String message = ((String) decoded[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Same slicing scheme as readKeyBundle, but with a fixed 4-byte index, element size and tree
     * height from the spec, and a serialized CipherParams2 in the trailing part.
     */
    private static TlvRecord readTlv(SealedPayload3 payload) throws IOException {
        int counter = stateA + 85;
        stateB = counter % 128;
        int parity = counter % 2;
        byte[] data = payload.getPayload();
        int size = payload.getSpec().getElementSize();
        int height = payload.getSpec().getTreeHeight();
        // The 4-byte index is read as a long and cast to int before validation, so only its low 32
        // bits are checked and stored.
        int index = (int) PayloadCodec.readLength(data, 4);
        if (PayloadCodec.isValidLength(height, (long) index)) {
            // Slices start at offsets 4, 4+size, 4+2*size and 4+3*size. With size 32 these are 4,
            // 36, 68 and 100, and the rest begins at 132.
            byte[] first = PayloadCodec.slice(data, 4, size);
            int secondStart = size + 4;
            byte[] second = PayloadCodec.slice(data, secondStart, size);
            int thirdStart = secondStart + size;
            byte[] third = PayloadCodec.slice(data, thirdStart, size);
            int fourthStart = thirdStart + size;
            byte[] fourth = PayloadCodec.slice(data, fourthStart, size);
            int restStart = fourthStart + size;
            byte[] rest = PayloadCodec.slice(data, restStart, data.length - restStart);
            CipherParams2 params;
            try {
                // A missing class is reported as an IOException, as in readKeyBundle, built from a
                // decoded prefix plus the original message.
                params = (CipherParams2) PayloadCodec.deserialize(rest, CipherParams2.class);
            } catch (ClassNotFoundException e) {
                StringBuilder builder = new StringBuilder();
                float length = PointF.length(0.0F, 0.0F);
                byte mask = (byte) (-1 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
                int encodedLength = (KeyEvent.getMaxKeyCode() >> 16) - 9;
                int salt = AndroidCharacter.getMirror('0') - 653728152;
                int offset = -87446804 - TextUtils.indexOf("", '0');
                short delta = (short) (-16777256 - Color.rgb(0, 0, 0));
                Object[] decoded = new Object[1];
                decodeStringInto(mask, encodedLength, salt, offset, delta, decoded);
                String message = builder.append(((String) decoded[0]).intern()).append(e.getMessage()).toString();
                throw new IOException(message);
            }
            int nextCounter = stateB + 87;
            int next = stateA = nextCounter % 128;
            int nextParity = nextCounter % 2;
            int lastCounter = next + 33;
            stateB = lastCounter % 128;
            int lastParity = lastCounter % 2;
            // The mask is compared with (1 << height) - 1 in int arithmetic. For height 5 that is
            // 31, and only a different mask is stored through the seven-argument TlvRecord
            // constructor.
            if (params.getMask() != (1 << height) - 1) {
                int maxIndex = params.getMask();
                return new TlvRecord(index, first, second, third, fourth, rest, maxIndex);
            }
            return new TlvRecord(index, first, second, third, fourth, rest);
        }
        // Reached only for an index the height does not allow, and produces an
        // IllegalArgumentException with a decoded message.
        byte mask = (byte) (68 - TextUtils.lastIndexOf("", '0'));
        int encodedLength = -8 - (ViewConfiguration.getTouchSlop() >> 8);
        int salt = -653728098 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        int offset = -87446821 + (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        short delta = (short) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 110);
        Object[] decoded = new Object[1];
        decodeStringInto(mask, encodedLength, salt, offset, delta, decoded);
        String message = ((String) decoded[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Tests key against each holder type in turn, and the first matching instanceof wins, so a
     * subclass placed after its parent type would never reach its own branch. Some branches pass
     * attributes to PrivateKeyInfo and some drop them.
     */
    public static PrivateKeyInfo readBlock(FlagHolder key, AbstractNodeChain attributes) throws IOException {
        int counter = stateB + 41;
        stateA = counter % 128;
        if ((counter % 2 != 0 ? 83 : 91) == 91) {
            // The stored int index selects the algorithm identifier through the registry, and the
            // raw data bytes become the key body.
            if (key instanceof CipherBuffer) {
                CipherBuffer buffer = (CipherBuffer) key;
                int index = buffer.getIndex();
                CipherProvider algorithm = (CipherProvider) TokenRegistry.dispatch(new Object[]{Integer.valueOf(index)},
                        -1670244489, 1670244495, index);
                ReflectiveCodec encoded = new ReflectiveCodec(buffer.getData());
                return new PrivateKeyInfo(algorithm, encoded, attributes);
            }
            // The algorithm is oidA with parameters wrapping the inner key's algorithm. attributes
            // is not passed on in this branch.
            if (key instanceof WrappedKey) {
                WrappedKey wrapped = (WrappedKey) key;
                KeyStore2 oid = NamedKeyHolder.oidA;
                CipherProvider inner = TokenRegistry.algorithmOf(wrapped.getKey());
                WrappedAlgorithm parameters = new WrappedAlgorithm(inner);
                CipherProvider algorithm = new CipherProvider(oid, parameters);
                ReflectiveCodec encoded = new ReflectiveCodec(wrapped.getEncoded());
                return new PrivateKeyInfo(algorithm, encoded);
            }
            // Packs each short into two bytes, so the output is twice as long as the input. Three
            // values give 6 bytes, and value i is written starting at offset i << 1, so index 2
            // fills bytes 4 and 5.
            if (key instanceof ShortKeyHolder) {
                ShortKeyHolder holder = (ShortKeyHolder) key;
                KeyStore2 oid = NamedKeyHolder.oidB;
                CipherProvider algorithm = new CipherProvider(oid);
                short[] values = (short[]) ShortKeyHolder.dispatch(new Object[]{holder}, -1303138590, 1303138590,
                        System.identityHashCode(holder));
                byte[] bytes = new byte[values.length << 1];
                int i = 0;
                while (i != values.length) {
                    int step = stateB + 9;
                    stateA = step % 128;
                    if ((step % 2 != 0 ? 34 : 35) != 35) {
                        short value = values[i];
                        int offset = i >>> 1;
                        ShortPacker.dispatch(new Object[]{Short.valueOf(value), bytes, Integer.valueOf(offset)}, -755814412,
                                755814417, offset);
                        i += 119;
                        continue;
                    }
                    // Offset i << 1 places consecutive values back to back with no gaps, and the
                    // loop ends when i reaches values.length.
                    short value = values[i];
                    int offset = i << 1;
                    ShortPacker.dispatch(new Object[]{Short.valueOf(value), bytes, Integer.valueOf(offset)}, -755814412,
                            755814417, offset);
                    i++;
                }
                ReflectiveCodec encoded = new ReflectiveCodec(bytes);
                return new PrivateKeyInfo(algorithm, encoded);
            }
            // Builds two encodings with fresh builders initialised with 1. The whole entry becomes
            // the key body, and the part taken from the entry is passed as PrivateKeyInfo's fourth
            // argument.
            if (key instanceof Entry) {
                Entry entry = (Entry) key;
                EncodingBuilder builder = (EncodingBuilder) EncodingBuilder.dispatch(new Object[]{(EncodingBuilder) EncodingBuilder.dispatch(new Object[0],
                        1164691696, -1164691693, (int) System.currentTimeMillis()), Integer.valueOf(1)}, -2000105770,
                        2000105777, 1);
                EncodingBuilder withEntry = (EncodingBuilder) EncodingBuilder.dispatch(new Object[]{builder, entry}, 1965437814, -1965437808,
                        System.identityHashCode(builder));
                byte[] encodedEntry = (byte[]) EncodingBuilder.dispatch(new Object[]{withEntry}, 567195956, -567195955,
                        System.identityHashCode(withEntry));
                EncodingBuilder partBuilder = (EncodingBuilder) EncodingBuilder.dispatch(new Object[]{(EncodingBuilder) EncodingBuilder.dispatch(new Object[0],
                        1164691696, -1164691693, (int) System.currentTimeMillis()), Integer.valueOf(1)}, -2000105770,
                        2000105777, 1);
                EncodingBuilder withPart = (EncodingBuilder) EncodingBuilder.dispatch(new Object[]{partBuilder,
                        (EntryPart) Entry.dispatch(new Object[]{entry}, 1072260895, -1072260894, System.identityHashCode(entry))},
                        1965437814, -1965437808, System.identityHashCode(partBuilder));
                byte[] encodedPart = (byte[]) EncodingBuilder.dispatch(new Object[]{withPart}, 567195956, -567195955,
                        System.identityHashCode(withPart));
                KeyStore2 oid = SharedOids.keyOid;
                CipherProvider algorithm = new CipherProvider(oid);
                ReflectiveCodec encoded = new ReflectiveCodec(encodedEntry);
                return new PrivateKeyInfo(algorithm, encoded, attributes, encodedPart);
            }
            // Same two-encoding pattern as the Entry branch, but each builder is sized with
            // bundle.getCount(), and the second encoding covers the linked part.
            if (key instanceof PayloadBundle) {
                PayloadBundle bundle = (PayloadBundle) key;
                EncodingBuilder builder = (EncodingBuilder) EncodingBuilder.dispatch(new Object[0], 1164691696, -1164691693,
                        (int) System.currentTimeMillis());
                int count = bundle.getCount();
                EncodingBuilder sized = (EncodingBuilder) EncodingBuilder.dispatch(new Object[]{builder, Integer.valueOf(count)},
                        -2000105770, 2000105777, count);
                EncodingBuilder withBundle = (EncodingBuilder) EncodingBuilder.dispatch(new Object[]{sized, bundle}, 1965437814, -1965437808,
                        System.identityHashCode(sized));
                byte[] encodedBundle = (byte[]) EncodingBuilder.dispatch(new Object[]{withBundle}, 567195956, -567195955,
                        System.identityHashCode(withBundle));
                EncodingBuilder partBuilder = (EncodingBuilder) EncodingBuilder.dispatch(new Object[0], 1164691696, -1164691693,
                        (int) System.currentTimeMillis());
                int partCount = bundle.getCount();
                EncodingBuilder sizedPart = (EncodingBuilder) EncodingBuilder.dispatch(new Object[]{partBuilder, Integer.valueOf(partCount)},
                        -2000105770, 2000105777, partCount);
                EncodingBuilder withPart = (EncodingBuilder) EncodingBuilder.dispatch(new Object[]{sizedPart, bundle.getLinked().getPart()}, 1965437814,
                        -1965437808, System.identityHashCode(sizedPart));
                byte[] encodedPart = (byte[]) EncodingBuilder.dispatch(new Object[]{withPart}, 567195956, -567195955,
                        System.identityHashCode(withPart));
                KeyStore2 oid = SharedOids.keyOid;
                CipherProvider algorithm = new CipherProvider(oid);
                ReflectiveCodec encoded = new ReflectiveCodec(encodedBundle);
                return new PrivateKeyInfo(algorithm, encoded, attributes, encodedPart);
            }
            // The identifier is looked up from the block's parameters. Arrays A and B form the
            // inner KeyMaterial2, and C and D wrap it in a CipherBlob that becomes the key body.
            if (key instanceof Block) {
                Block block = (Block) key;
                KeyStore2 oid = (KeyStore2) TokenRegistry.dispatch(new Object[]{(BlockParams) BlockParamsReader.dispatch(new Object[]{block}, 543705479,
                        -543705479, System.identityHashCode(block))}, 1108900533, -1108900531,
                        (int) System.currentTimeMillis());
                CipherProvider algorithm = new CipherProvider(oid);
                byte[] bytesA = block.getBytesA();
                byte[] bytesB = block.getBytesB();
                KeyMaterial2 material = new KeyMaterial2(bytesA, bytesB);
                byte[] bytesC = block.getBytesC();
                byte[] bytesD = block.getBytesD();
                CipherBlob blob = new CipherBlob(bytesC, bytesD, material);
                return new PrivateKeyInfo(algorithm, blob, attributes);
            }
            // The key bytes come from one dispatch on the holder, and the identifier comes from
            // its parameters through a separate reader.
            if (key instanceof EncodedBytesAlt) {
                EncodedBytesAlt holder = (EncodedBytesAlt) key;
                byte[] bytes = (byte[]) EncodedBytesAlt.dispatch(new Object[]{holder}, -1045135160, 1045135160,
                        System.identityHashCode(holder));
                KeyStore2 oid = TokenRegistry.oidFor((EncodedParams) EncodedParamsReader.dispatch(new Object[]{holder}, -348172819, 348172819,
                        System.identityHashCode(holder)));
                CipherProvider algorithm = new CipherProvider(oid);
                ReflectiveCodec encoded = new ReflectiveCodec(bytes);
                return new PrivateKeyInfo(algorithm, encoded, attributes);
            }
            // Array A is wrapped first, then B through F are combined with it into CipherKeys5.
            // The six arrays are passed in the order the getters are called.
            if (key instanceof PackedPayload) {
                PackedPayload packed = (PackedPayload) key;
                KeyStore2 oid = TokenRegistry.oidFrom((PackedParams) PackedParamsReader.dispatch(new Object[]{packed}, -533162870,
                        533162870, System.identityHashCode(packed)));
                CipherProvider algorithm = new CipherProvider(oid);
                byte[] bytesA = packed.getA();
                KeyBlob2 blob = new KeyBlob2(bytesA);
                byte[] bytesB = packed.getB();
                byte[] bytesC = packed.getC();
                byte[] bytesD = packed.getD();
                byte[] bytesE = packed.getE();
                byte[] bytesF = packed.getF();
                CipherKeys5 keys = new CipherKeys5(bytesB, bytesC, bytesD, bytesE, bytesF, blob);
                return new PrivateKeyInfo(algorithm, keys, attributes);
            }
            // The algorithm carries a TreeSpec of tree height and digest. The body comes from
            // readTlv, which can throw an IOException or an IllegalArgumentException for a bad
            // payload.
            if (key instanceof SealedPayload3) {
                SealedPayload3 sealed = (SealedPayload3) key;
                KeyStore2 oid = NamedKeyHolder.oidD;
                int height = sealed.getSpec().getTreeHeight();
                CipherProvider digest = TokenRegistry.digestAlgorithm(sealed.getDigest());
                TreeSpec spec = new TreeSpec(height, digest);
                CipherProvider algorithm = new CipherProvider(oid, spec);
                TlvRecord record = readTlv(sealed);
                return new PrivateKeyInfo(algorithm, record, attributes);
            }
            // The identifier parameters hold height, layer count and digest. The body comes from
            // readKeyBundle, which shares readTlv's failure modes.
            if (key instanceof SealedPayload2) {
                SealedPayload2 sealed = (SealedPayload2) key;
                KeyStore2 oid = NamedKeyHolder.oidE;
                int height = sealed.getSpec().getHeight();
                PayloadSpec spec = sealed.getSpec();
                int layers = ((Integer) PayloadSpec.dispatch(new Object[]{spec}, -394551539,
                        394551540, System.identityHashCode(spec))).intValue();
                CipherProvider digest = TokenRegistry.digestAlgorithm((String) SealedPayloadReader.dispatch(new Object[]{sealed}, 587167789, -587167789,
                        System.identityHashCode(sealed)));
                LabeledEntry entry = new LabeledEntry(height, layers, digest);
                CipherProvider algorithm = new CipherProvider(oid, entry);
                KeyBundle3 bundle = readKeyBundle(sealed);
                return new PrivateKeyInfo(algorithm, bundle, attributes);
            }
            // Two ints, a bit mask, dimensions, text and a named digest are bundled into
            // CipherKeys4. This branch uses the two-argument constructor, so attributes is not
            // included.
            if (key instanceof CipherBlock) {
                CipherBlock block = (CipherBlock) key;
                int first = ((Integer) CipherBlock.dispatch(new Object[]{block}, 1459276487, -1459276486,
                        System.identityHashCode(block))).intValue();
                int second = ((Integer) CipherBlock.dispatch(new Object[]{block}, -457276036, 457276038,
                        System.identityHashCode(block))).intValue();
                BitMask bitMask = (BitMask) CipherBlock.dispatch(new Object[]{block}, 771018070, -771018066, System.identityHashCode(block));
                Dimensions dimensions = (Dimensions) CipherBlock.dispatch(new Object[]{block}, 781496909, -781496906, System.identityHashCode(block));
                ScrambledText scrambledText = (ScrambledText) CipherBlock.dispatch(new Object[]{block}, -1132292052, 1132292052, System.identityHashCode(block));
                CipherProvider digest = TokenRegistry.algorithmByName((String) CipherBlockReader.dispatch(new Object[]{block}, -751085857,
                        751085857, System.identityHashCode(block)));
                CipherKeys4 keys = new CipherKeys4(first, second, bitMask, dimensions, scrambledText, digest);
                KeyStore2 oid = NamedKeyHolder.oidF;
                CipherProvider algorithm = new CipherProvider(oid);
                return new PrivateKeyInfo(algorithm, keys);
            }
            // The body bytes and the identifier source are read through two separate dispatch
            // calls on the same block.
            if (key instanceof ByteCipherBlock) {
                ByteCipherBlock block = (ByteCipherBlock) key;
                byte[] bytes = (byte[]) ByteCipherBlock.dispatch(new Object[]{block}, 327891908, -327891908, System.identityHashCode(block));
                KeyStore2 oid = (KeyStore2) TokenRegistry.dispatch(new Object[]{(ReflectiveKeyTable) ByteCipherReader.dispatch(new Object[]{block},
                        -681724113, 681724113, System.identityHashCode(block))}, 54286809, -54286805,
                        (int) System.currentTimeMillis());
                CipherProvider algorithm = new CipherProvider(oid);
                ReflectiveCodec encoded = new ReflectiveCodec(bytes);
                return new PrivateKeyInfo(algorithm, encoded, attributes);
            }
            if (key instanceof EncodedBlock) {
                EncodedBlock block = (EncodedBlock) key;
                byte[] bytes = (byte[]) EncodedBlock.dispatch(new Object[]{block}, -1711228113, 1711228113,
                        System.identityHashCode(block));
                KeyStore2 oid = TokenRegistry.oidOf((BlockKeyParams) EncodedBlockReader.dispatch(new Object[]{block}, 1212745890, -1212745890,
                        System.identityHashCode(block)));
                CipherProvider algorithm = new CipherProvider(oid);
                ReflectiveCodec encoded = new ReflectiveCodec(bytes);
                return new PrivateKeyInfo(algorithm, encoded, attributes);
            }
            // The holder is typed as VariantKeyHolder so getKey() supplies the parameters for the
            // identifier lookup.
            if (key instanceof OpenedPayload) {
                VariantKeyHolder holder = (OpenedPayload) key;
                byte[] bytes = (byte[]) OpenedPayload.dispatch(new Object[]{holder}, 378030649, -378030649,
                        System.identityHashCode(holder));
                KeyStore2 oid = TokenRegistry.oidForParams(holder.getKey());
                CipherProvider algorithm = new CipherProvider(oid);
                ReflectiveCodec encoded = new ReflectiveCodec(bytes);
                return new PrivateKeyInfo(algorithm, encoded, attributes);
            }
            // Array A becomes a KeySet, and B, C and D are combined with it into QuadKeys.
            if (key instanceof QuadByteSlot) {
                QuadByteSlot slot = (QuadByteSlot) key;
                KeyStore2 oid = TokenRegistry.oidFor((SlotParams) QuadSlotReader.dispatch(new Object[]{slot}, 853418037, -853418037,
                        System.identityHashCode(slot)));
                CipherProvider algorithm = new CipherProvider(oid);
                byte[] bytesA = slot.getA();
                KeySet keySet = new KeySet(bytesA);
                byte[] bytesB = slot.getB();
                byte[] bytesC = slot.getC();
                byte[] bytesD = slot.getD();
                QuadKeys keys = new QuadKeys(bytesB, bytesC, bytesD, keySet);
                return new PrivateKeyInfo(algorithm, keys, attributes);
            }
            // A and B form KeyHalves, which is nested inside KeySetParts together with C, D and E.
            if (key instanceof KeySet2) {
                KeySet2 set = (KeySet2) key;
                KeyStore2 oid = TokenRegistry.oidOf((KeySetParams) KeySetReader.dispatch(new Object[]{set}, 484251600,
                        -484251600, System.identityHashCode(set)));
                CipherProvider algorithm = new CipherProvider(oid);
                byte[] bytesA = set.getA();
                byte[] bytesB = set.getB();
                KeyHalves halves = new KeyHalves(bytesA, bytesB);
                byte[] bytesC = set.getC();
                byte[] bytesD = set.getD();
                byte[] bytesE = set.getE();
                KeySetParts parts = new KeySetParts(bytesC, bytesD, bytesE, halves);
                return new PrivateKeyInfo(algorithm, parts, attributes);
            }
            // Four byte arrays are added in dispatch order and wrapped as a sequence, so changing
            // the order changes the encoded key body.
            if (key instanceof ByteTableHolder) {
                ByteTableHolder table = (ByteTableHolder) key;
                Asn1EncodableVector argumentList = new Asn1EncodableVector();
                argumentList.add(new ReflectiveCodec((byte[]) ByteTableHolder.dispatch(new Object[]{table},
                        -771337202, 771337203, System.identityHashCode(table))));
                argumentList.add(new ReflectiveCodec((byte[]) ByteTableHolder.dispatch(new Object[]{table},
                        -2038544474, 2038544474, System.identityHashCode(table))));
                argumentList.add(new ReflectiveCodec((byte[]) ByteTableHolder.dispatch(new Object[]{table},
                        316513313, -316513310, System.identityHashCode(table))));
                argumentList.add(new ReflectiveCodec((byte[]) ByteTableHolder.dispatch(new Object[]{table},
                        -44085291, 44085293, System.identityHashCode(table))));
                KeyStore2 oid = TokenRegistry.oidOf((TableParams) ByteTableReader.dispatch(new Object[]{table}, -1159158004, 1159158004,
                        System.identityHashCode(table)));
                CipherProvider algorithm = new CipherProvider(oid);
                DerSequenceParts derSequenceParts = new DerSequenceParts(argumentList);
                return new PrivateKeyInfo(algorithm, derSequenceParts, attributes);
            }
            // Five arrays A through E are added in getter order to the sequence that becomes the
            // key body.
            if (key instanceof KeyBundle4) {
                KeyBundle4 bundle = (KeyBundle4) key;
                Asn1EncodableVector argumentList = new Asn1EncodableVector();
                argumentList.add(new ReflectiveCodec(bundle.getA()));
                argumentList.add(new ReflectiveCodec(bundle.getB()));
                argumentList.add(new ReflectiveCodec(bundle.getC()));
                argumentList.add(new ReflectiveCodec(bundle.getD()));
                argumentList.add(new ReflectiveCodec(bundle.getE()));
                KeyStore2 oid = TokenRegistry.oidForParams((BundleParams) KeyBundleReader.dispatch(new Object[]{bundle}, -276402163, 276402163,
                        System.identityHashCode(bundle)));
                CipherProvider algorithm = new CipherProvider(oid);
                DerSequenceParts derSequenceParts = new DerSequenceParts(argumentList);
                return new PrivateKeyInfo(algorithm, derSequenceParts, attributes);
            }
            // The sequence starts with the number 0, followed by six parts A through F. Extra
            // bytes from the set's encoded strings are passed as PrivateKeyInfo's fourth argument.
            if (key instanceof KeyPartSet) {
                KeyPartSet keyPartSet = (KeyPartSet) key;
                Asn1EncodableVector argumentList = new Asn1EncodableVector();
                argumentList.add(new ByteNumber(0L));
                argumentList.add(new ObfuscatedStringDecoder(keyPartSet.getA()));
                argumentList.add(new ObfuscatedStringDecoder(keyPartSet.getB()));
                argumentList.add(new ObfuscatedStringDecoder(keyPartSet.getC()));
                argumentList.add(new ObfuscatedStringDecoder(keyPartSet.getD()));
                argumentList.add(new ObfuscatedStringDecoder(keyPartSet.getE()));
                argumentList.add(new ObfuscatedStringDecoder(keyPartSet.getF()));
                KeyStore2 oid = (KeyStore2) TokenRegistry.dispatch(new Object[]{(PartSetParams) KeyPartSetReader.dispatch(new Object[]{keyPartSet},
                        -329340475, 329340475, System.identityHashCode(keyPartSet))}, -918561069, 918561072,
                        (int) System.currentTimeMillis());
                CipherProvider algorithm = new CipherProvider(oid);
                EncodedStrings encodedStrings = (EncodedStrings) KeyPartSet.dispatch(new Object[]{keyPartSet}, 1011201257, -1011201251,
                        System.identityHashCode(keyPartSet));
                DerSequenceParts derSequenceParts = new DerSequenceParts(argumentList);
                byte[] extraBytes = (byte[]) EncodedStrings.dispatch(new Object[]{encodedStrings}, -2062723824, 2062723825,
                        System.identityHashCode(encodedStrings));
                return new PrivateKeyInfo(algorithm, derSequenceParts, attributes, extraBytes);
            }
            // The identifier comes from the triple's parameters, and its single byte array is
            // wrapped as the body.
            if (key instanceof KeyTriple) {
                KeyTriple keyTriple = (KeyTriple) key;
                KeyStore2 oid = TokenRegistry.oidOf((TripleParams) KeyTripleReader.dispatch(new Object[]{keyTriple}, -1506557543, 1506557543,
                        System.identityHashCode(keyTriple)));
                CipherProvider algorithm = new CipherProvider(oid);
                byte[] bytes = (byte[]) KeyTriple.dispatch(new Object[]{keyTriple}, 1754772766, -1754772766,
                        System.identityHashCode(keyTriple));
                ReflectiveCodec encoded = new ReflectiveCodec(bytes);
                return new PrivateKeyInfo(algorithm, encoded, attributes);
            }
            // The holder's settings pick the identifier, and a dispatch on the holder supplies the
            // body bytes.
            if (key instanceof BlobHolder) {
                ConfigHolder holder = (BlobHolder) key;
                KeyStore2 oid = TokenRegistry.oidOf(holder.getSettings());
                CipherProvider algorithm = new CipherProvider(oid);
                byte[] bytes = (byte[]) BlobHolder.dispatch(new Object[]{holder}, 1554213236, -1554213236,
                        System.identityHashCode(holder));
                ReflectiveCodec encoded = new ReflectiveCodec(bytes);
                return new PrivateKeyInfo(algorithm, encoded, attributes);
            }
            // Same as the previous branch but uses oidForParams for the settings lookup.
            if (key instanceof SettingsHolder2) {
                SettingsHolder holder = (SettingsHolder2) key;
                KeyStore2 oid = TokenRegistry.oidForParams(holder.getSettings());
                CipherProvider algorithm = new CipherProvider(oid);
                byte[] bytes = (byte[]) SettingsHolder2.dispatch(new Object[]{holder}, -1236417039, 1236417040,
                        System.identityHashCode(holder));
                ReflectiveCodec encoded = new ReflectiveCodec(bytes);
                return new PrivateKeyInfo(algorithm, encoded, attributes);
            }
            // Reached when key matches none of the types above. The decoded message is thrown as
            // an IOException.
            byte mask = (byte) (TextUtils.indexOf("", '0', 0, 0) - 68);
            int encodedLength = TextUtils.indexOf("", '0', 0, 0) + 3;
            int salt = -653728097 - android.os.Process.getGidForName("");
            int offset = (byte) KeyEvent.getModifierMetaStateMask() - 87446848;
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            short delta = (short) (54 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1));
            Object[] decoded = new Object[1];
            decodeStringInto(mask, encodedLength, salt, offset, delta, decoded);
            String message = ((String) decoded[0]).intern();
            throw new IOException(message);
        }
        boolean isCipherBuffer = key instanceof CipherBuffer;
        try {
            throw null;
        } catch (Throwable error) {
            throw error;
        }
    }

    // Builds a method name from the string table and stores it in result[0].
    private static void decodeName(short count, short start, short shift, Object[] result) {
        // The name length is count*4+1, so count 0 gives one character and count 2 gives nine.
        int length = count * 4 + 1;
        // position starts at 3 - shift*3 and is incremented before each read, so the first byte
        // read from the table is at 4 - shift*3.
        int position = 3 - shift * 3;
        byte[] table = stringTable;
        // The first character's value depends only on start. Each later character is derived from
        // the one before it.
        int value = 105 - start * 3;
        byte[] chars = new byte[length];
        int last = length - 1;
        int index;
        // With a null table the starting value becomes position minus value. Otherwise the value
        // from start is used unchanged.
        if (table == null) {
            value = -value + position;
            index = 0;
        } else {
            index = 0;
        }
        // Writes the current value and returns once the last slot is filled. Otherwise it
        // subtracts the next table byte, so each character is the previous one minus a byte. For
        // example, 100 followed by a byte of 3 gives 97.
        while (true) {
            position++;
            chars[index] = (byte) value;
            if (index == last) {
                // The hibyte constructor maps each byte b to the char (b & 0xff) with a zero high
                // byte, with no charset involved.
                result[0] = new String(chars, 0);
                return;
            }
            byte next = table[position];
            index++;
            value = -next + value;
        }
    }

    /**
     * Called from the static initializer. Calling it again would reset both fields.
     */
    static void initTables() {
        stringTable = new byte[]{};
        stringSeed = 102;
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, leaves without a
     * throws clause. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Exposes a Source2 as a StreamSource whose content is read through a DecryptingInputStream.
 * openStream hands back a fresh stream, loadObject reads the whole stream into a ByteBody through
 * StreamUtils.dispatch, and toPayloadWriter wraps loadObject so that an IOException surfaces as an
 * unchecked StateCauseException. The message for that exception comes from decode, which turns a
 * string and a seed into another string. decode feeds each char through two static methods found
 * by reflection via HiddenClasses and kept in its shared methodCache. Static counters, held in
 * 0..127, are advanced on every call, and their parity picks between alternative branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class EncryptedDataSource implements StreamSource {
    /**
     * Byte table read by decodeName when it builds member names; initTables sets it to an empty
     * array and the static block runs initTables.
     */
    private static byte[] nameTable = null;
    /**
     * The static block sets this to 0 and initTables then overwrites it with 5, so decode passes
     * nameOffset - 5 = 0 and nameOffset - 4 = 1 to decodeName.
     */
    private static int nameOffset;
    /**
     * decodeCounter and decodeParity are written alternately by decode, each as a positive sum
     * modulo 128, so both stay in 0..127 and the parity of the sum picks decode's branch.
     */
    private static int decodeCounter;
    private static int decodeParity;
    /**
     * readCounter and readParity play the same role for the read methods, which update one from
     * the other on every call.
     */
    private static int readCounter;
    private static int readParity;
    /**
     * Only read after the static block; decode combines each reflected result with cipherKey ^
     * 0x34278295192ff578L.
     */
    private static long cipherKey;
    /**
     * Set only by the constructor and handed to every new DecryptingInputStream.
     */
    private Source2 source;

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged
        // while callers can still write throw sneakyThrow(e) to satisfy the compiler.
        throw (T) thrown;
    }

    static {
        // nameOffset is cleared before initTables runs, so the 5 that initTables stores is the
        // value decode later sees.
        nameOffset = 0;
        initTables();
        decodeCounter = 0;
        decodeParity = 1;
        readCounter = 0;
        readParity = 1;
        cipherKey = -2204767938260795379L;
    }

    static void initTables() {
        nameTable = new byte[]{};
        nameOffset = 5;
    }

    // Decodes an obfuscated string; the cipher steps are looked up reflectively.
    private static void decode(String encoded, int seed, Object[] out) {
        // Works in two passes: the first maps each input char through the reflected mix method and
        // masks the result into mixed, and the second narrows each entry to a char. Both passes
        // call the reflected advance step after every element, so the state seen at each position
        // depends on all earlier ones.
        try {
            int probe = decodeCounter + 97;
            decodeParity = probe % 128;
            Object chars;
            prepare: {
                if (probe % 2 != 0) {
                    // A null input skips toCharArray; input.length below then throws a
                    // NullPointerException, which the outer catch rethrows.
                    if (encoded == null) {
                        chars = encoded;
                        break prepare;
                    }
                } else {
                    int trap = 33 / 0;
                    if (encoded == null) {
                        chars = encoded;
                        break prepare;
                    }
                }
                chars = encoded.toCharArray();
                int next = decodeParity + 7;
                decodeCounter = next % 128;
            }
            char[] input = (char[]) chars;
            // CipherState carries the seed as key and the position as index, and it is passed as
            // both state arguments; neither loop changes index itself, so only the reflected
            // advance call can move the loops to their end.
            CipherState state = new CipherState();
            state.key = seed;
            int length = input.length;
            long[] mixed = new long[length];
            state.index = 0;
            Throwable failure;
            while (true) {
                int index = state.index;
                // After the first pass has covered every char, index is reset to 0 so the second
                // pass can start over the same positions.
                if (index >= input.length) {
                    char[] output = new char[length];
                    state.index = 0;
                    while (true) {
                        int outIndex = state.index;
                        if (outIndex >= input.length) {
                            out[0] = new String(output);
                            return;
                        }
                        // Only the low 16 bits of each masked long survive the narrowing to char.
                        output[outIndex] = (char) (int) mixed[outIndex];
                        try {
                            Object[] stepArgs = new Object[2];
                            stepArgs[1] = state;
                            stepArgs[0] = state;
                            // Each reflected method is looked up once per cache key and reused on
                            // later calls; key -1317872680 holds the two-argument state step and
                            // -948056705 holds the three-argument mix.
                            Map cache = HiddenClasses.methodCache;
                            Object advance = cache.get(-1317872680);
                            if (advance == null) {
                                int classId = 46 - TextUtils.getOffsetAfter("", 0);
                                char classKey = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 43184);
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class hidden = (Class) HiddenClasses.load(classId, classKey,
                                        (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 1105);
                                // With nameOffset at 5, start and size are both 0, so decodeName
                                // builds a one-byte name.
                                byte nameStart = (byte) (nameOffset - 5);
                                byte nameSize = (byte) nameStart;
                                Object[] name = new Object[1];
                                decodeName(nameStart, nameSize, (byte) nameSize, name);
                                // If the loaded class has no public method of that name taking
                                // (Object, Object), getMethod throws, and the catch below handles
                                // that like any invoke failure.
                                advance = hidden.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1317872680, advance);
                            }
                            ((Method) advance).invoke(null, stepArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                    }
                    break;
                }
                int round = decodeCounter + 89;
                decodeParity = round % 128;
                // The parity of round only chooses how the mask is applied: subtraction here, XOR
                // in the other branch.
                if (round % 2 == 0) {
                    char current = input[index];
                    Map cache;
                    long value;
                    try {
                        Object[] mixArgs = new Object[3];
                        mixArgs[2] = state;
                        mixArgs[1] = state;
                        mixArgs[0] = (int) current;
                        cache = HiddenClasses.methodCache;
                        Object mix = cache.get(-948056705);
                        if (mix == null) {
                            // indexOf on empty text gives 0 and -1, which makes the first two
                            // arguments 69 and 32226, the same as in the other branch for this
                            // cache key.
                            Class hidden = (Class) HiddenClasses.load(TextUtils.indexOf("", "", 0) + 69,
                                    (char) (TextUtils.indexOf("", '0') + 32227),
                                    934 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                            // Here start is 1 and size 0, so the name is again one byte long, but
                            // it starts from 97 instead of 98.
                            byte nameStart = (byte) (nameOffset - 4);
                            byte nameSize = (byte) (nameStart - 1);
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameSize, (byte) nameSize, name);
                            mix = hidden.getMethod((String) name[0], int.class, Object.class, Object.class);
                            cache.put(-948056705, mix);
                        }
                        value = (Long) ((Method) mix).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    mixed[index] = value - (cipherKey ^ 0x34278295192ff578L);
                    try {
                        Object[] stepArgs = new Object[2];
                        stepArgs[1] = state;
                        stepArgs[0] = state;
                        Object advance = cache.get(-1317872680);
                        if (advance == null) {
                            Class hidden = (Class) HiddenClasses.load(46 - TextUtils.indexOf("", "", 0),
                                    (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 43184),
                                    TextUtils.getOffsetBefore("", 0) + 1106);
                            byte nameStart = (byte) (nameOffset - 5);
                            byte nameSize = (byte) nameStart;
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameSize, (byte) nameSize, name);
                            advance = hidden.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1317872680, advance);
                        }
                        ((Method) advance).invoke(null, stepArgs);
                        // continue goes back to the top of the loop, where index has already been
                        // moved by the advance call.
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                } else {
                    char current = input[index];
                    Map cache;
                    long value;
                    try {
                        Object[] mixArgs = new Object[3];
                        mixArgs[2] = state;
                        mixArgs[1] = state;
                        mixArgs[0] = (int) current;
                        cache = HiddenClasses.methodCache;
                        Object mix = cache.get(-948056705);
                        if (mix == null) {
                            Class hidden = (Class) HiddenClasses.load((ViewConfiguration.getKeyRepeatTimeout()
                                    >> 16) + 69, (char) (32226 - View.combineMeasuredStates(0, 0)),
                                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 934);
                            byte nameStart = (byte) (nameOffset - 4);
                            byte nameSize = (byte) (nameStart - 1);
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameSize, (byte) nameSize, name);
                            mix = hidden.getMethod((String) name[0], int.class, Object.class, Object.class);
                            cache.put(-948056705, mix);
                        }
                        value = (Long) ((Method) mix).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    mixed[index] = value ^ (cipherKey ^ 0x34278295192ff578L);
                    try {
                        Object[] stepArgs = new Object[2];
                        stepArgs[1] = state;
                        stepArgs[0] = state;
                        Object advance = cache.get(-1317872680);
                        if (advance == null) {
                            int classId = 46 - Color.alpha(0);
                            float maxVolume = AudioTrack.getMaxVolume();
                            // AudioTrack.getMaxVolume returns 1.0, so the char argument works out
                            // to 43184, matching the base used by the other branches.
                            Class hidden = (Class) HiddenClasses.load(classId,
                                    (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 43183),
                                    1106 - TextUtils.indexOf("", ""));
                            byte nameStart = (byte) (nameOffset - 5);
                            byte nameSize = (byte) nameStart;
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameSize, (byte) nameSize, name);
                            advance = hidden.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1317872680, advance);
                        }
                        ((Method) advance).invoke(null, stepArgs);
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                break;
            }
            // Method.invoke wraps the callee's exception in an InvocationTargetException, so the
            // cause is rethrown when present to surface the real error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Builds a member name from the name table.
    private static void decodeName(int start, short size, byte offset, Object[] out) {
        // Reading starts at offset*4 + 4 and the first byte is 98 - start; each later byte
        // subtracts the next table entry from the one before. count is 1 - size*4, so size 0 gives
        // exactly one byte and never touches the table. With a null table, the first value becomes
        // count - value and reading starts one entry later.
        int position = offset * 4 + 4;
        byte[] table = nameTable;
        int value = 98 - start;
        int count = 1 - size * 4;
        byte[] bytes = new byte[count];
        int written;
        if (table == null) {
            value = -value + count;
            written = 0;
            position++;
        } else {
            written = 0;
        }
        while (true) {
            bytes[written] = (byte) value;
            if (++written == count) {
                // String(byte[], int) puts the given 0 into each char's high byte, so each byte
                // becomes one char in 0..255, and negative bytes map to 128..255.
                out[0] = new String(bytes, 0);
                return;
            }
            value = -table[position] + value;
            position++;
        }
    }

    static ByteBody readBody(Source2 source) throws IOException {
        // The decrypting stream is the only argument to StreamUtils.dispatch, and the low 32 bits
        // of the current time go in as the last argument. The result is cast to byte[], so any
        // other return type fails with ClassCastException.
        ByteBody body = new ByteBody((byte[]) StreamUtils.dispatch(new Object[]{new DecryptingInputStream(source)}, 1259270158,
                -1259270155, (int) System.currentTimeMillis()));
        // The body has already been built by this point; the sum only updates readParity and
        // chooses the branch.
        int probe = readCounter + 71;
        readParity = probe % 128;
        if (probe % 2 != 0) {
            return body;
        }
        throw null;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        int probe = readCounter + 73;
        readParity = probe % 128;
        boolean odd = probe % 2 != 0;
        PayloadWriter loaded;
        try {
            // Reading and decrypting happen inside loadObject; only IOException is translated
            // here, and anything else propagates as is.
            loaded = loadObject();
            if (!odd) {
                int trap = 20 / 0;
            }
        } catch (IOException e) {
            StringBuilder builder = new StringBuilder();
            float minVolume = AudioTrack.getMinVolume();
            // AudioTrack.getMinVolume returns 0.0, so the sign term is 0 and the seed is 14251.
            int seed = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 14251;
            Object[] text = new Object[1];
            decode("", seed, text);
            // The decoded text is interned and prefixed to the IOException's message, and the
            // original exception stays attached as the cause.
            String message = builder.append(((String) text[0]).intern()).append(e.getMessage()).toString();
            throw new StateCauseException(message, e);
        }
        int after = readParity + 5;
        readCounter = after % 128;
        if (after % 2 == 0) {
            return loaded;
        }
        throw null;
    }

    @Override
    public final PayloadWriter loadObject() throws IOException {
        int probe = readParity + 95;
        readCounter = probe % 128;
        // Each call reads the source again through a new DecryptingInputStream, and nothing is
        // kept between calls.
        ByteBody body = readBody(source);
        int after = readParity + 47;
        readCounter = after % 128;
        return body;
    }

    @Override
    public final InputStream openStream() {
        // A new DecryptingInputStream is built on every call over the same stored source.
        DecryptingInputStream stream = new DecryptingInputStream(source);
        int probe = readParity + 99;
        readCounter = probe % 128;
        return stream;
    }

    /**
     * Package-private, so only code in this package creates instances; the source is stored as
     * given, with no null check.
     */
    EncryptedDataSource(Source2 source) {
        this.source = source;
    }
}

/*
 * Encodes a Reference2 whose contents are text ending in 'Z', writing a normalised copy of those
 * bytes under tag 24 rather than the raw contents. terminatedBytes does the normalising. It pads
 * values that lack minutes or seconds with a suffix produced by decodeString, returns values
 * without a fraction as they are, and strips trailing zeros from a fraction. encode reaches
 * writeFlag through dispatch, and encodedLength sizes the output of the same terminatedBytes
 * method. The static counters stateIndex, offsetA, decodeCounter and decodeState are shared across
 * methods and advanced modulo 128 on each call, and their parity picks some branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public final class Reference2Impl extends Reference2 {
    /**
     * Byte table read by buildName: each name byte after the first is the previous one minus the
     * next table entry.
     */
    private static byte[] nameBytes;
    private static int nameSeed;
    /**
     * Masked 16-bit entries that decodeString reads for the length and the characters whenever no
     * byte table is available.
     */
    private static short[] shortTable;
    /**
     * decodeCounter and decodeState are advanced by decodeString, each set to (other + constant) %
     * 128, so both stay in 0..127.
     */
    private static int decodeCounter;
    private static int decodeState;
    /**
     * offsetA and stateIndex are advanced the same way by the encoding methods; both start
     * non-negative, so they stay in 0..127.
     */
    private static int offsetA;
    private static int stateIndex;
    /**
     * Masked parameters for decodeString: indexOffset shifts table positions, lengthOffset offsets
     * the decoded length, and builderKey is passed to the reflective builder call.
     */
    private static int indexOffset;
    private static int lengthOffset;
    private static int builderKey;
    /**
     * Masked byte table for decodeString; when present, it takes precedence over shortTable for
     * both the length and the characters.
     */
    private static byte[] encodedBytes;

    static {
        // Runs first in the static block, so nameBytes is set before any decodeString call reaches
        // buildName.
        initNameTable();
        decodeCounter = 0;
        decodeState = 1;
        offsetA = 0;
        stateIndex = 1;
        indexOffset = 1098450375;
        lengthOffset = 71961092;
        builderKey = 1403283440;
        encodedBytes = new byte[]{};
    }

    public Reference2Impl(byte[] bs) {
        super(bs);
    }

    /**
     * Returns this unchanged; the only effect is that stateIndex becomes (offsetA + 7) % 128.
     */
    @Override
    final PayloadWriter normalize() {
        int offsetA = Reference2Impl.offsetA;
        int next = offsetA + 7;
        stateIndex = next % 128;
        int parity = next % 2;
        int again = offsetA + 7;
        stateIndex = again % 128;
        int parityAgain = again % 2;
        return this;
    }

    /**
     * Returns this unchanged; offsetA ends as (stateIndex + 9) % 128 because the second write
     * replaces the first.
     */
    @Override
    final PayloadWriter simplify() {
        int stateIndex = Reference2Impl.stateIndex;
        int next = stateIndex + 31;
        offsetA = next % 128;
        int parity = next % 2;
        int again = stateIndex + 9;
        offsetA = again % 128;
        int parityAgain = again % 2;
        return this;
    }

    @Override
    final void encode(CodedOutputStream out, boolean withTag) throws IOException {
        // Packs the receiver, the stream and the tag flag in the order writeFlag unpacks them.
        Object[] objArr = {this, out, withTag};
        dispatch(objArr, 825377668, -825377668, System.identityHashCode(this));
    }

    /**
     * Only objArr is read; key, negatedKey and hash do not affect what runs, so every call reaches
     * writeFlag.
     */
    public static Object dispatch(Object[] objArr, int key, int negatedKey, int hash) {
        return writeFlag(objArr);
    }

    // Writes the normalised contents with tag 24 to the given stream.
    private static Object writeFlag(Object[] objArr) {
        try {
            // objArr must hold the value, the stream and a Boolean in that order; a wrong type
            // fails the cast and leaves through rethrow.
            Reference2Impl value = (Reference2Impl) objArr[0];
            CodedOutputStream out = (CodedOutputStream) objArr[1];
            boolean withTag = (Boolean) objArr[2];
            int next = stateIndex + 75;
            offsetA = next % 128;
            int parity = next % 2;
            // The normalised bytes are written, not contents; encodedLength measures the output of
            // the same terminatedBytes method.
            out.writeEncoded(withTag, 24, value.terminatedBytes());
            int after = offsetA + 39;
            stateIndex = after % 128;
            if ((after % 2 == 0 ? 6 : 33) != 6) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked or not, leaves unchanged through rethrow, so callers see the
            // original exception type.
            throw rethrow(undeclared);
        }
    }

    /**
     * Gets the size from CodedOutputStream.computeLength, given the tag flag and the normalised
     * length, and unboxes the Integer it returns.
     */
    @Override
    final int encodedLength(boolean withTag) {
        int n;
        int next = Reference2Impl.stateIndex + 17;
        Reference2Impl.offsetA = next % 128;
        if (next % 2 == 0) {
            int length = this.terminatedBytes().length;
            Object[] objArr = {withTag, Integer.valueOf(length)};
            int idx = -554989280;
            // The second key argument is derived as -idx + 2, and the length is passed both boxed
            // in objArr and as a plain int.
            Object obj = CodedOutputStream.computeLength(objArr, idx, -idx + 2, length);
            n = ((Integer) obj).intValue();
        } else {
            int length = this.terminatedBytes().length;
            Object[] objArr = {withTag, Integer.valueOf(length)};
            int idx = -554989280;
            Object obj = CodedOutputStream.computeLength(objArr, idx, -idx + 2, length);
            n = ((Integer) obj).intValue();
            try {
                int unused = 48 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return n;
    }

    // Normalises contents ending in 'Z': appends a decoded suffix when parts are missing,
    // or trims trailing '0's of the fraction before the closing 'Z'.
    private byte[] terminatedBytes() {
        // contents is read, not copied: the paths that change the value allocate a new array, and
        // the unchanged paths return contents itself.
        byte[] output = this.contents;
        // 90 is 'Z'; a value that does not end in 'Z' is returned unchanged.
        if ((output[(output.length - 1)] == 90 ? '?' : 'H') != '?') {
            return output;
        } else if (!this.hasMinutes()) {
            // Minutes missing: the array grows by four, and the five decoded bytes fill it from
            // where 'Z' was, so 11 bytes become 15 with the suffix at 10..14.
            byte[] _output = new byte[output.length + 4];
            System.arraycopy(output, 0, _output, 0, (output.length - 1));
            float n = PointF.length(0.0f, 0.0f);
            short shift = (short) (n > 0.0f ? 1 : (n == 0.0f ? 0 : -1));
            int startIndex = -1160974270 - (ViewConfiguration.getTouchSlop() >> 8);
            int pos = -120 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
            long pck = ExpandableListView.getPackedPositionForGroup(0);
            int builderArg = (pck < 0L ? -1 : (pck == 0L ? 0 : 1)) - 1475243353;
            byte xorKey = (byte) (TextUtils.indexOf("", "", 0) - 46);
            Object[] result = new Object[1];
            // The decoder arguments mix platform calls with constants; decodeString writes its
            // string into result[0].
            decodeString(
                    shift,
                    startIndex,
                    pos,
                    builderArg,
                    xorKey,
                    result
            );
            // The decoded string must give at least five bytes, or the copy below throws.
            byte[] dec = StringDecoder21.toBytes(((String) result[0]).intern());
            System.arraycopy(dec, 0, _output, (this.contents.length - 1), 5);
            return _output;
        } else if (!this.hasSeconds()) {
            // Seconds missing: the array grows by two and three decoded bytes replace 'Z', so 13
            // bytes become 15 with the suffix at 12..14.
            byte[] _output = new byte[output.length + 2];
            System.arraycopy(output, 0, _output, 0, (output.length - 1));
            long nanos = SystemClock.elapsedRealtimeNanos();
            short shift = (short) (1 - (nanos < 0L ? -1 : (nanos == 0L ? 0 : 1)));
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int startIndex = -1160974265 - (elapsedRealtime < 0L ? -1 : (elapsedRealtime == 0L ? 0 : 1));
            int pos = -122 - KeyEvent.keyCodeFromString("");
            int builderArg = -1475243354 - ExpandableListView.getPackedPositionChild(0L);
            byte xorKey = (byte) (8 - ImageFormat.getBitsPerPixel(0));
            Object[] result = new Object[1];
            decodeString(
                    shift,
                    startIndex,
                    pos,
                    builderArg,
                    xorKey,
                    result
            );
            byte[] dec = StringDecoder21.toBytes(((String) result[0]).intern());
            System.arraycopy(dec, 0, _output, (this.contents.length - 1), 3);
            return _output;
        } else if (!this.hasFraction()) {
            // No fraction: the value is already in final form, so contents is returned as it is.
            byte[] output2 = this.contents;
            int next = Reference2Impl.offsetA + 71;
            Reference2Impl.stateIndex = next % 128;
            if ((next % 2 == 0 ? 1 : 0) != 1) {
                return output2;
            }
            try {
                int unused = 31 / 0;
                return output2;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            // Fraction present: trailing '0' digits (48) are dropped and 'Z' is re-appended.
            int next = Reference2Impl.stateIndex + 73;
            Reference2Impl.offsetA = next % 128;
            // When next is even, the scan starts at length - 2, the last byte before 'Z'; the
            // start index depends on this parity.
            int branch = next % 2 == 0 ? 54 : 73;
            byte[] output2 = this.contents;
            int len;
            if (branch != 54) {
                len = output2.length >>> 4;
            } else {
                len = output2.length - 2;
            }
            // Walks left while the byte is '0'; the step taken on each pass follows the parity of
            // stateIndex + 95.
            while (len > 0 && (this.contents[len] == 48 ? 55 : 66) != 66) {
                int step = Reference2Impl.stateIndex + 95;
                Reference2Impl.offsetA = step % 128;
                if (step % 2 != 0) {
                    len += 57;
                    continue;
                }
                len--;
            }
            byte[] output3 = this.contents;
            // 46 is '.': if only zeros followed the point, the point is dropped as well, so
            // '…30.000Z' becomes '…30Z'.
            if (output3[len] == 46) {
                byte[] _output2 = new byte[len + 1];
                System.arraycopy(output3, 0, _output2, 0, len);
                _output2[(len)] = 90;
                return _output2;
            }
            // Otherwise everything up to the last non-zero digit is kept and 'Z' is added: for
            // '…30.500Z' the scan stops on '5', giving '…30.5Z' in len + 2 bytes.
            byte[] _output2 = new byte[len + 2];
            int end = len + 1;
            System.arraycopy(output3, 0, _output2, 0, end);
            _output2[end] = 90;
            return _output2;
        }
    }

    /**
     * Resets the name table and seed; the static initialiser calls it before any decoding.
     */
    static void initNameTable() {
        nameBytes = new byte[]{};
        nameSeed = 140;
    }

    // Builds a reflective method name into result[0].
    private static void buildName(byte seed, int lengthArg, int offsetArg, Object[] result) {
        // The name has 1 - 3 * lengthArg bytes; callers pass 0, so the loop returns after the
        // first write and never reads the table.
        int nameLength = 1 - lengthArg * 3;
        byte[] table = nameBytes;
        // The first byte is 105 - 3 * seed, and the table position starts at 4 - 2 * offsetArg;
        // each later byte subtracts the entry at the advancing position.
        int current = 105 - seed * 3;
        int position = 4 - offsetArg * 2;
        byte[] chars = new byte[nameLength];
        int written;
        // A null table moves the start back by the position and skips one slot; with a table,
        // writing starts directly.
        if (table == null) {
            current += -position;
            position++;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int next = written + 1;
            chars[written] = (byte) current;
            if (next == nameLength) {
                // new String(bytes, hibyte) with hibyte 0 maps each byte to one char in 0..255.
                result[0] = new String(chars, 0);
                return;
            }
            current += -table[position];
            position++;
            written = next;
        }
    }

    // Decodes an obfuscated string into result[0].
    private static void decodeString(short idx, int cntIdx, int cnt_offMsg, int cnt_msgLen, byte cnt_msg,
                                     Object[] result) {
        try {
            // state carries index, current, previous and count from the reflective builder call
            // into the character loop.
            DecoderState state = new DecoderState();
            StringBuilder localStringBuilder = new StringBuilder();
            int lengthOffset = Reference2Impl.lengthOffset;
            Throwable failure;
            // Each reflective failure breaks out of this block with failure set; the code after
            // the block throws the cause when there is one, so an InvocationTargetException
            // surfaces as the exception its target threw.
            decode:
            {
                int length;
                try {
                    Object[] args = new Object[2];
                    args[1] = lengthOffset;
                    args[0] = cnt_offMsg;
                    // Each reflected Method is cached in DynamicLoader.methodCache under a fixed
                    // int key, so the class load and name build happen only on a miss; the length
                    // and position lookups share key 1450409688.
                    Map methodCache = DynamicLoader.methodCache;
                    Object method = methodCache.get(1450409688);
                    if (method == null) {
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class loaded = (Class) DynamicLoader.loadClass(68
                                        - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 38945),
                                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 829);
                        byte first = (byte) 1;
                        byte second = (byte) (first - 1);
                        Object[] name = new Object[1];
                        buildName(first, second, (byte) second, name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = loaded.getMethod(methodName, types);
                        methodCache.put(1450409688, method);
                    }
                    // Maps cnt_offMsg and lengthOffset to a length; only a result of -1 makes the
                    // code compute the length from the tables instead.
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                int useTable;
                if (length == -1) {
                    int step = decodeCounter + 111;
                    decodeState = step % 128;
                    int parity = step % 2;
                    useTable = 1;
                } else {
                    useTable = 0;
                }
                // On the table path, encodedBytes is first passed byte by byte through a second
                // reflective method (key 41066018) into a fresh array, and encodedBytes itself is
                // not written.
                if (useTable != 0) {
                    byte[] table = Reference2Impl.encodedBytes;
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        int step = decodeCounter + 45;
                        decodeState = step % 128;
                        int parity = step % 2;
                        for (int j = 0; (j < tableLength ? 0 : 1) != 1; j++) {
                            byte encoded = table[j];
                            byte byteValue;
                            try {
                                Object[] args = {(int) encoded};
                                Map methodCache = DynamicLoader.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null) {
                                    int classId = Gravity.getAbsoluteGravity(0, 0) + 27;
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    Class loaded = (Class) DynamicLoader.loadClass(classId,
                                            (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 52537),
                                            2166 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    buildName(first, second, (byte) second, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            decoded[j] = byteValue;
                        }
                        int stepAfter = decodeCounter + 31;
                        decodeState = stepAfter % 128;
                        int parityAfter = stepAfter % 2;
                        table = decoded;
                    }
                    // With a byte table, the length is the unmasked table byte at a reflectively
                    // computed position, offset by lengthOffset and narrowed to a byte, so it
                    // falls in -128..127.
                    if (table != null) {
                        byte[] tableBytes = Reference2Impl.encodedBytes;
                        int indexOffset = Reference2Impl.indexOffset;
                        int position;
                        try {
                            Object[] args = new Object[2];
                            args[1] = indexOffset;
                            args[0] = cntIdx;
                            Map methodCache = DynamicLoader.methodCache;
                            Object method = methodCache.get(1450409688);
                            if (method == null) {
                                Class loaded = (Class) DynamicLoader.loadClass(67
                                                - (android.os.Process.myTid() >> 22),
                                        (char) (38943 - ImageFormat.getBitsPerPixel(0)),
                                        829 - (ViewConfiguration.getLongPressTimeout() >> 16));
                                byte first = (byte) 1;
                                byte second = (byte) (first - 1);
                                Object[] name = new Object[1];
                                buildName(first, second, (byte) second, name);
                                String methodName = (String) name[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = loaded.getMethod(methodName, types);
                                methodCache.put(1450409688, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        length = (byte) ((byte) (int) (tableBytes[position] ^ 0xf0a445a3044a0a79L)
                                + (int) (Reference2Impl.lengthOffset ^ 0xf0a445a3044a0a79L));
                    } else {
                        // Without a byte table, the length is the shortTable entry at cntIdx plus
                        // the unmasked indexOffset, offset by lengthOffset and narrowed to a
                        // short.
                        length = (short) ((short) (int) (shortTable[cntIdx
                                + (int) (Reference2Impl.indexOffset ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int) (Reference2Impl.lengthOffset ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A zero or negative length leaves localStringBuilder empty, so result[0] becomes
                // the empty string.
                if ((length > 0 ? 1 : 0) == 1) {
                    int step = decodeCounter + 77;
                    decodeState = step % 128;
                    int start;
                    int adjust;
                    // The start formula depends on the parity of decodeCounter + 77, but in both
                    // branches adjust is 1 exactly when the table path was taken.
                    if (step % 2 == 0) {
                        start = (cntIdx + length) / 3 << (int) (Reference2Impl.indexOffset - -1106683041972352391L);
                        if ((useTable != 0 ? 1 : 0) == 1) {
                            adjust = 1;
                        } else {
                            adjust = 0;
                        }
                    } else {
                        start = cntIdx + length - 2 + (int) (Reference2Impl.indexOffset ^ 0xf0a445a3044a0a79L);
                        if ((useTable != 0 ? 0 : 1) == 0) {
                            adjust = 1;
                        } else {
                            adjust = 0;
                        }
                    }
                    state.index = start + adjust;
                    int builderKey = Reference2Impl.builderKey;
                    Object appended;
                    try {
                        // The builder method takes state, cnt_msgLen, builderKey and the builder
                        // and is cached under key 1865008631; its return is cast to StringBuilder,
                        // and state.current is appended to it as the first character.
                        Object[] args = new Object[4];
                        args[3] = localStringBuilder;
                        args[2] = builderKey;
                        args[1] = cnt_msgLen;
                        args[0] = state;
                        Map methodCache = DynamicLoader.methodCache;
                        Object method = methodCache.get(1865008631);
                        if (method == null) {
                            Class loaded = (Class) DynamicLoader.loadClass(41
                                            - TextUtils.getOffsetAfter("", 0), (char) TextUtils.indexOf("", ""),
                                    182 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = loaded.getMethod("", types);
                            methodCache.put(1865008631, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    // previous anchors the running sum, because each later character is built as
                    // an offset from the one before it.
                    state.previous = state.current;
                    byte[] table = Reference2Impl.encodedBytes;
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        for (int j = 0; (j < tableLength ? 50 : 4) != 4; j++) {
                            decoded[j] = (byte) (int) (table[j] ^ 0xf0a445a3044a0a79L);
                        }
                        table = decoded;
                    }
                    // The loop checks only whether a byte table exists; it reads entries from
                    // encodedBytes and unmasks each one inline.
                    int hasTable = table != null ? 1 : 0;
                    state.count = 1;
                    // Produces the remaining length - 1 characters, reading the table downward
                    // from state.index: char = previous + ((entry + idx) ^ cnt_msg), kept to 16
                    // bits; for example previous 100, entry 3, idx 2 and cnt_msg 1 give (5 ^ 1) =
                    // 4, so the char is 104.
                    while (state.count < length) {
                        int loopStep = decodeState + 71;
                        decodeCounter = loopStep % 128;
                        int parity = loopStep % 2;
                        if ((hasTable != 0 ? 1 : 0) != 0) {
                            byte tableByte = (byte) (int) (Reference2Impl.encodedBytes[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((byte) (tableByte + idx) ^ cnt_msg));
                        } else {
                            short tableShort = (short) (int) (shortTable[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (tableShort + idx) ^ cnt_msg));
                        }
                        localStringBuilder.append(state.current);
                        state.previous = state.current;
                        state.count++;
                    }
                }
                // The string is returned through result[0], which is how terminatedBytes reads it.
                result[0] = localStringBuilder.toString();
                return;
            }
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
     * The cast to T is erased at run time, so any Throwable, checked ones included, is thrown as
     * it is without a throws clause; the RuntimeException return type lets callers write throw
     * rethrow(e), and the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

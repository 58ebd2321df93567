/*
 * Holds a byte payload and turns it into text and a Date. The reader registered in the static
 * initializer, or `create`, builds an instance; the constructor rejects payloads whose first two
 * bytes are not ASCII digits. `decryptText` turns the bytes into a string and splices in decoded
 * fragments, chosen by whether and where a '-' or '+' sign appears. `formatText` adds a decoded
 * prefix to that result, and `parseDate` parses it. Every decoded fragment comes from
 * `decodeChars` or `decodeString`, which read the static tables and keys and call helper methods
 * cached in `ReflectionCache.methods`. Almost every method also steps the shared static counters
 * `stateA`/`stateB` or `counterA`/`counterB`.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * A `PayloadWriter` subtype whose overrides of `contentEquals`, `encode`, `encodedLength` and
 * `isConstructed` make the raw payload take part in the writer's equality, serialization and
 * length sizing.
 */
public class TextCodec extends PayloadWriter {

    /**
     * Byte table read by `decodeLookupName`; its element 0 seeds the arguments that fix the length
     * and start of every helper method name built in the decoders.
     */
    private static byte[] encodedBytes;
    private static int keyByte;

    /**
     * Passed as the third argument to the per-character mixing helper in `decodeChars`, so every
     * fragment that method decodes depends on it.
     */
    private static long longKey;
    /**
     * Source characters for `decodeChars`, read at `start + index` on one branch and at `start *
     * index` on the other.
     */
    private static char[] charTable;
    /**
     * Fourth argument to the round helper when `decodeString` computes the right half of a pair.
     */
    private static char charKeyB;
    /**
     * XORed with a 64-bit constant and cut to 16 bits before it is added into the left-half mix in
     * each `decodeString` round.
     */
    private static char charKeyC;
    /**
     * Same treatment as `charKeyC`, but used in the mix built from the new right half.
     */
    private static char charKeyD;
    /**
     * Fourth argument to the round helper when `decodeString` computes the new left half.
     */
    private static char charKeyA;

    /**
     * Shared step counters for the two static decoders: each step sets `counterA` or `counterB` to
     * the other plus a constant, modulo 128, and in `decodeChars` the parity of that sum picks a
     * branch.
     */
    private static int counterA;
    private static int counterB;

    /**
     * Shared step counters for the instance methods and `decryptText`, kept modulo 128; in
     * `decryptText` the parity of `stateB + 111` decides which payload length is expected.
     */
    private static int stateA;
    private static int stateB;

    /**
     * Payload bytes, assigned once in the constructor before validation, because `isDigitAt` reads
     * them from this field.
     */
    private byte[] data;

    static {
        // Must run before any decoder, since `decodeLookupName` reads `encodedBytes` whenever a
        // helper method is not yet cached.
        initBytes();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        // Fills the key fields and `charTable` that `decodeChars` and `decodeString` read; a
        // decode before this line would see default zero keys and a null table.
        TextCodec.initConstants();
        // Registers a reader for `TextCodec` under 23; `fromReader` gets the bytes through
        // `ByteResource.read` and hands them to `create`, so every read payload passes the
        // constructor's digit check.
        new ByteCodec(TextCodec.class, 23) {
            private static int counter;
            private static int counterNext = 1;

            @Override
            final PayloadWriter fromReader(ReflectiveCodec input) {
                Object[] args = {this, input};
                // Packs the reader and input into an array, because `dispatch` and `resolve` take
                // their arguments positionally from `Object[]`.
                return (PayloadWriter) dispatch(args, -194104647, 194104647, System.identityHashCode(this));
            }

            public static Object dispatch(Object[] dispatcherArgs, int arg1, int arg2, int arg3) {
                // The three int arguments are not read; only the array is passed on.
                return resolve(dispatcherArgs);
            }

            private static Object resolve(Object[] dispatcherArgs) {
                ByteCodec self = (ByteCodec) dispatcherArgs[0];
                ReflectiveCodec input = (ReflectiveCodec) dispatcherArgs[1];
                // Steps the nested class's own counter pair, separate from the outer class's
                // counters, and its parity picks the branch below.
                int next = counter + 103;
                counterNext = next % 128;
                TextCodec result;
                if (next % 2 == 0) {
                    Object[] readArgs = {input};
                    // `ByteResource.read` gets the input in a one-element array, plus a key pair
                    // and the input's identity hash, and yields the raw payload that `create`
                    // wraps.
                    result = TextCodec.create((byte[]) ByteResource.read(readArgs, -1479481065, 1479481065, System.identityHashCode(input)));
                    int crash = 50 / 0;
                } else {
                    Object[] readArgs = {input};
                    result = TextCodec.create((byte[]) ByteResource.read(readArgs, -1479481065, 1479481065, System.identityHashCode(input)));
                }
                int after = counter + 15;
                counterNext = after % 128;
                int afterParity = after % 2;
                return result;
            }
        };
        // Steps `stateA` once at class load from `stateB`, which was set to 1 just above: 1 + 13 =
        // 14, so `stateA` becomes 14.
        int i = stateB + 13;
        stateA = i % 128;
        boolean parity = i % 2 == 0;
    }

    // Rebuilds a string from the character table; each value is mixed by reflectively resolved helpers.
    private static void decodeChars(int length, int start, char xor, Object[] result) {
        // The whole body sits in one try so that any failure, checked or not, leaves through
        // `sneakyThrow` without a `throws` clause.
        try {
            // The loops never increment `decoder.index` themselves; progress depends on the helper
            // cached under -9173745, which receives this counter after each position is handled.
            IndexCounter decoder = new IndexCounter();
            // Two passes: the first fills one long per position from the table and key, the second
            // narrows each long to a char and builds the string.
            long[] decoded = new long[length];
            decoder.index = 0;
            while (true) {
                int index = decoder.index;
                Throwable throwable;
                failed:
                {
                    // When the first pass has covered all `length` positions, the counter is reset
                    // to 0 for the narrowing pass.
                    if (index >= length) {
                        char[] chars = new char[length];
                        decoder.index = 0;
                        while (true) {
                            int position = decoder.index;
                            // On reaching `length` the string is stored in `result[0]`, the
                            // method's only output channel; a length of 0 gives an empty string at
                            // once.
                            if (position >= length) {
                                result[0] = new String(chars);
                                return;
                            }
                            int next = counterB + 111;
                            counterA = next % 128;
                            if (next % 2 != 0) {
                                chars[position] = (char) (int) decoded[position];
                                try {
                                    Object[] dispatcherArgs = new Object[2];
                                    dispatcherArgs[1] = decoder;
                                    dispatcherArgs[0] = decoder;
                                    Map lookup = ReflectionCache.methods;
                                    // Lazy cache: on a miss the owner class is loaded by
                                    // `ReflectionCache.loadClass` from three values derived from
                                    // platform calls, the name is built by `decodeLookupName`, and
                                    // the Method is stored so later calls skip the lookup.
                                    Object method = lookup.get(-9173745);
                                    if (method == null) {
                                        int classId = 37 - android.os.Process.getGidForName("");
                                        float scale = TypedValue.complexToFloat(0);
                                        long uptime = SystemClock.uptimeMillis();
                                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(classId,
                                                (char) (scale > 0.0f ? 1 : scale == 0.0f ? 0 : -1),
                                                897 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1));
                                        byte b = encodedBytes[0];
                                        byte b2 = (byte) (b + 2);
                                        Object[] nameHolder = new Object[1];
                                        decodeLookupName(b, b2, (byte) (b2 - 3), nameHolder);
                                        method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                                        lookup.put(-9173745, method);
                                    }
                                    ((Method) method).invoke(null, dispatcherArgs);
                                } catch (Throwable e) {
                                    // A failure from `invoke` leaves the loop; the code after the
                                    // labelled block then rethrows its cause when one is present.
                                    throwable = e;
                                    break;
                                }
                                throw null;
                            }
                            // Narrowing keeps only the low 16 bits of the mixed long; for example
                            // 0x10041 becomes the char 0x41.
                            chars[position] = (char) (int) decoded[position];
                            try {
                                Object[] dispatcherArgs = new Object[2];
                                dispatcherArgs[1] = decoder;
                                dispatcherArgs[0] = decoder;
                                Map lookup = ReflectionCache.methods;
                                Object method = lookup.get(-9173745);
                                if (method == null) {
                                    // A second copy of the cache-miss path. The class-id and char
                                    // arguments are computed from other platform calls, but the
                                    // Method lands under the same key -9173745.
                                    int classId = TextUtils.lastIndexOf("", '0', 0, 0) + 39;
                                    long timeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class<?> owner = (Class<?>) ReflectionCache.loadClass(classId,
                                            (char) (1 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1)),
                                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 896);
                                    byte b = encodedBytes[0];
                                    byte b2 = (byte) (b + 2);
                                    Object[] nameHolder = new Object[1];
                                    decodeLookupName(b, b2, (byte) (b2 - 3), nameHolder);
                                    method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                                    lookup.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, dispatcherArgs);
                            } catch (Throwable e) {
                                throwable = e;
                                break;
                            }
                        }
                    } else {
                        int next = counterB + 117;
                        counterA = next % 128;
                        if (next % 2 != 0) {
                            // On this parity branch the table position is the product `start *
                            // index`.
                            char tableChar = charTable[start * index];
                            Map lookup;
                            long mapped;
                            try {
                                Object[] charArgs = {(int) tableChar};
                                lookup = ReflectionCache.methods;
                                Object method = lookup.get(1073987954);
                                if (method == null) {
                                    Class<?> owner = (Class<?>) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0) + 36,
                                            (char) (54922 - TextUtils.indexOf("", "", 0, 0)),
                                            (KeyEvent.getMaxKeyCode() >> 16) + 2693);
                                    byte b = encodedBytes[0];
                                    byte b2 = (byte) (b + 1);
                                    Object[] nameHolder = new Object[1];
                                    decodeLookupName(b, b2, (byte) -b2, nameHolder);
                                    method = owner.getMethod((String) nameHolder[0], int.class);
                                    lookup.put(1073987954, method);
                                }
                                // Helper 1073987954 maps the table character's code to a long; it
                                // is resolved from a name built by `decodeLookupName` and cached
                                // like the others.
                                mapped = (Long) ((Method) method).invoke(null, charArgs);
                            } catch (Throwable e) {
                                throwable = e;
                                break failed;
                            }
                            // The mixing helper gets four arguments: the mapped value, the current
                            // position, `longKey`, and the per-call key as an int. The array is
                            // filled from slot 3 down, but each slot's meaning is fixed.
                            long thisValue = decoder.index;
                            long key = longKey;
                            long value;
                            try {
                                Object[] mixArgs = new Object[4];
                                mixArgs[3] = (int) xor;
                                mixArgs[2] = key;
                                mixArgs[1] = thisValue;
                                mixArgs[0] = mapped;
                                Object method = lookup.get(1625422853);
                                if (method == null) {
                                    int classId = 46 - TextUtils.lastIndexOf("", '0');
                                    long elapsed = SystemClock.elapsedRealtimeNanos();
                                    Class<?> owner = (Class<?>) ReflectionCache.loadClass(classId,
                                            (char) (60673 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1)),
                                            2430 - MotionEvent.axisFromString(""));
                                    byte b = encodedBytes[0];
                                    byte b2 = b;
                                    Object[] nameHolder = new Object[1];
                                    decodeLookupName(b, b2, (byte) (b2 - 1), nameHolder);
                                    method = owner.getMethod((String) nameHolder[0], long.class, long.class, long.class, int.class);
                                    lookup.put(1625422853, method);
                                }
                                // Helper 1625422853 returns the mixed value that becomes the long
                                // for this position.
                                value = (Long) ((Method) method).invoke(null, mixArgs);
                            } catch (Throwable e) {
                                throwable = e;
                                break failed;
                            }
                            // The value is stored at the current index before the step helper may
                            // change `decoder.index`.
                            decoded[index] = value;
                            try {
                                Object[] dispatcherArgs = new Object[2];
                                dispatcherArgs[1] = decoder;
                                dispatcherArgs[0] = decoder;
                                Object method = lookup.get(-9173745);
                                if (method == null) {
                                    Class<?> owner = (Class<?>) ReflectionCache.loadClass(38
                                            - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                            (char) View.getDefaultSize(0, 0), View.MeasureSpec.getSize(0) + 896);
                                    byte b = encodedBytes[0];
                                    byte b2 = (byte) (b + 2);
                                    Object[] nameHolder = new Object[1];
                                    decodeLookupName(b, b2, (byte) (b2 - 3), nameHolder);
                                    method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                                    lookup.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, dispatcherArgs);
                                // After a successful step the loop re-reads `decoder.index`; a
                                // failed step falls through to the rethrow below.
                                continue;
                            } catch (Throwable e) {
                                throwable = e;
                            }
                        } else {
                            // This branch reads `charTable[start + index]`; with start 75 and
                            // index 2 it reads element 77, so `start + length` must not pass the
                            // table's end.
                            char tableChar = charTable[start + index];
                            Map lookup;
                            long mapped;
                            try {
                                Object[] charArgs = {(int) tableChar};
                                lookup = ReflectionCache.methods;
                                Object method = lookup.get(1073987954);
                                if (method == null) {
                                    Class<?> owner = (Class<?>) ReflectionCache.loadClass(35 - View.MeasureSpec.getMode(0),
                                            (char) (54922 - KeyEvent.keyCodeFromString("")),
                                            2693 - KeyEvent.keyCodeFromString(""));
                                    byte b = encodedBytes[0];
                                    byte b2 = (byte) (b + 1);
                                    Object[] nameHolder = new Object[1];
                                    decodeLookupName(b, b2, (byte) -b2, nameHolder);
                                    method = owner.getMethod((String) nameHolder[0], int.class);
                                    lookup.put(1073987954, method);
                                }
                                mapped = (Long) ((Method) method).invoke(null, charArgs);
                            } catch (Throwable e) {
                                throwable = e;
                                break failed;
                            }
                            long thisValue = decoder.index;
                            long key = longKey;
                            long value;
                            try {
                                Object[] mixArgs = new Object[4];
                                mixArgs[3] = (int) xor;
                                mixArgs[2] = key;
                                mixArgs[1] = thisValue;
                                mixArgs[0] = mapped;
                                Object method = lookup.get(1625422853);
                                if (method == null) {
                                    Class<?> owner = (Class<?>) ReflectionCache.loadClass(46 - MotionEvent.axisFromString(""),
                                            (char) (TextUtils.getCapsMode("", 0, 0) + 60672),
                                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 2431);
                                    byte b = encodedBytes[0];
                                    byte b2 = b;
                                    Object[] nameHolder = new Object[1];
                                    decodeLookupName(b, b2, (byte) (b2 - 1), nameHolder);
                                    method = owner.getMethod((String) nameHolder[0], long.class, long.class, long.class, int.class);
                                    lookup.put(1625422853, method);
                                }
                                value = (Long) ((Method) method).invoke(null, mixArgs);
                            } catch (Throwable e) {
                                throwable = e;
                                break failed;
                            }
                            decoded[index] = value;
                            try {
                                Object[] dispatcherArgs = new Object[2];
                                dispatcherArgs[1] = decoder;
                                dispatcherArgs[0] = decoder;
                                Object method = lookup.get(-9173745);
                                if (method == null) {
                                    Class<?> owner = (Class<?>) ReflectionCache.loadClass((ViewConfiguration.getDoubleTapTimeout() >> 16) + 38,
                                            (char) (ViewConfiguration.getLongPressTimeout() >> 16),
                                            TextUtils.indexOf("", '0') + 897);
                                    byte b = encodedBytes[0];
                                    byte b2 = (byte) (b + 2);
                                    Object[] nameHolder = new Object[1];
                                    decodeLookupName(b, b2, (byte) (b2 - 3), nameHolder);
                                    method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                                    lookup.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, dispatcherArgs);
                                continue;
                            } catch (Throwable e) {
                                throwable = e;
                            }
                        }
                    }
                }
                // Reflection wraps a helper's own exception in an `InvocationTargetException`, so
                // the cause, when present, is thrown instead of the wrapper.
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }
        } catch (Throwable e) {
            // Rethrows the throwable as it is; `sneakyThrow` only defeats the checked-exception
            // check.
            throw sneakyThrow(e);
        }
    }

    // Decodes character pairs with a 16-round block transform whose steps are resolved reflectively.
    private static void decodeString(String b64, int length, Object[] result) {
        try {
            Object source;
            // The input is split into chars here. A null input leaves `chars` null, so
            // `chars.length` below throws a `NullPointerException`.
            if (b64 != null) {
                int step = counterA + 9;
                counterB = step % 128;
                int stepParity = step % 2;
                source = b64.toCharArray();
            } else {
                source = b64;
            }
            char[] chars = (char[]) source;
            IndexCounter decoder = new IndexCounter();
            // The output has the input's length, and pairs are written in place. An odd-length
            // input makes `chars[offset]` after the increment go out of bounds on the last pair.
            char[] decoded = new char[chars.length];
            decoder.offset = 0;
            char[] block = new char[2];
            int first = counterA + 87;
            counterB = first % 128;
            int firstParity = first % 2;
            blocks:
            while (true) {
                // `decoder.offset` is advanced only by helper 575768547 after each pair; the
                // `offset++` below changes only the local copy used to read the second char.
                int offset = decoder.offset;
                if (offset >= chars.length) {
                    break;
                }
                int next = counterA + 21;
                counterB = next % 128;
                int parity = next % 2;
                block[0] = chars[offset];
                offset++;
                block[1] = chars[offset];
                // `sum` starts at 58224 and drops by 40503 each round: 58224, 17721, -22782, and
                // so on. After 16 rounds it has fallen by 648048, to -589824.
                int sum = 58224;
                int round = 0;
                Throwable throwable;
                while (true) {
                    if (round < 16) {
                        int roundStep = counterA + 13;
                        counterB = roundStep % 128;
                        int roundParity = roundStep % 2;
                        char echoed = block[1];
                        char echoed0 = block[0];
                        // `+` binds tighter than `^`, so this is `(left + sum) ^ ((left << 4) +
                        // k)`, where k is the low 16 bits of `charKeyC ^` the constant.
                        int mixed = echoed0 + sum ^ (echoed0 << 4) + (char) (int) (charKeyC ^ 0x8c7f1b8cf2d29489L);
                        // Unsigned shift, so for a char input this equals the signed shift; for
                        // example 0xFFFF becomes 0x7FF.
                        int shifted = echoed0 >>> 5;
                        char roundKey = charKeyB;
                        Map lookup;
                        char right;
                        try {
                            Object[] roundArgs = new Object[4];
                            roundArgs[3] = (int) roundKey;
                            roundArgs[2] = shifted;
                            roundArgs[1] = mixed;
                            roundArgs[0] = (int) echoed;
                            lookup = ReflectionCache.methods;
                            // Helper 278554171 turns the right half, the mix, the shifted value
                            // and the key into the new right half. Its Method is looked up with
                            // the literal name argument shown and cached on first use.
                            Object method = lookup.get(278554171);
                            if (method == null) {
                                Class<?> owner = (Class<?>) ReflectionCache.loadClass(43 - View.combineMeasuredStates(0, 0),
                                        (char) (52893 - Color.red(0)),
                                        TextUtils.indexOf("", "", 0, 0) + 339);
                                method = owner.getMethod("", int.class, int.class, int.class, int.class);
                                lookup.put(278554171, method);
                            }
                            right = (Character) ((Method) method).invoke(null, roundArgs);
                        } catch (Throwable e) {
                            throwable = e;
                            break;
                        }
                        // The right half is replaced before the left half is computed, so the
                        // left-half step in the same round uses the new right value.
                        block[1] = right;
                        char leftInput = block[0];
                        // Same mix as above, built from the new right half and `charKeyD`.
                        int mixed2 = right + sum ^ (right << 4) + (char) (int) (charKeyD ^ 0x8c7f1b8cf2d29489L);
                        int shifted2 = right >>> 5;
                        char roundKey2 = charKeyA;
                        char left;
                        try {
                            Object[] roundArgs = new Object[4];
                            roundArgs[3] = (int) roundKey2;
                            roundArgs[2] = shifted2;
                            roundArgs[1] = mixed2;
                            roundArgs[0] = (int) leftInput;
                            Object method = lookup.get(278554171);
                            if (method == null) {
                                Class<?> owner = (Class<?>) ReflectionCache.loadClass(43 - (android.os.Process.myPid() >> 22),
                                        (char) (52893 - ExpandableListView.getPackedPositionType(0L)),
                                        339 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                                method = owner.getMethod("", int.class, int.class, int.class, int.class);
                                lookup.put(278554171, method);
                            }
                            left = (Character) ((Method) method).invoke(null, roundArgs);
                        } catch (Throwable e) {
                            throwable = e;
                            break;
                        }
                        block[0] = left;
                        // Both halves are updated once per round before the decrement, so each of
                        // the 16 rounds sees a different `sum`.
                        sum -= 40503;
                        round++;
                        continue;
                    }
                    int position = decoder.offset;
                    // After 16 rounds both chars of the pair are written at `decoder.offset` and
                    // the next slot, because the helper has not advanced the counter yet.
                    decoded[position] = block[0];
                    decoded[position + 1] = block[1];
                    try {
                        Object[] dispatcherArgs = new Object[2];
                        dispatcherArgs[1] = decoder;
                        dispatcherArgs[0] = decoder;
                        Map lookup = ReflectionCache.methods;
                        // Helper 575768547 advances `decoder.offset`; its name is built from the
                        // first `encodedBytes` value with `(b | 11)` as the second argument.
                        Object method = lookup.get(575768547);
                        if (method == null) {
                            int classId = 39 - ExpandableListView.getPackedPositionGroup(0L);
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class<?> owner = (Class<?>) ReflectionCache.loadClass(classId,
                                    (char) (degrees > 0.0d ? 1 : degrees == 0.0d ? 0 : -1),
                                    1741 - (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1));
                            byte b = encodedBytes[0];
                            byte b2 = b;
                            Object[] nameHolder = new Object[1];
                            decodeLookupName(b2, (byte) (b2 | 11), (byte) (b - 1), nameHolder);
                            method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                            lookup.put(575768547, method);
                        }
                        ((Method) method).invoke(null, dispatcherArgs);
                        // Goes back to the outer loop to decode the next pair; any step failure
                        // falls through to the cause-unwrapping rethrow.
                        continue blocks;
                    } catch (Throwable e) {
                        throwable = e;
                    }
                    break;
                }
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }
            // Only the first `length` decoded chars are kept; `length` must be between 0 and the
            // input length, or the `String` constructor throws.
            String text = new String(decoded, 0, length);
            int end = counterA + 95;
            counterB = end % 128;
            int endParity = end % 2;
            result[0] = text;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Builds the text form of the stored bytes, adding decoded parts depending on its sign position and length.
    public static Object decryptText(Object[] args, int arg1, int arg2, int arg3) {
        // `args[0]` must be a `TextCodec`, or the cast throws a `ClassCastException`; the three
        // int parameters are not read.
        TextCodec self = (TextCodec) args[0];
        // The raw payload is first turned into a string by `StringDecoder21.decodeBytes`; all the
        // splicing below works on this string.
        String symbol = StringDecoder21.decodeBytes(self.data);
        StringBuilder stringBuilder;
        String tail;
        // 45 is '-' and 43 is '+'. A string without either sign takes this branch and returns
        // early; any other string falls through to the sign-offset handling.
        if (symbol.indexOf(45) < 0) {
            int step = stateA + 35;
            stateB = step % 128;
            int stepParity = step % 2;
            if (symbol.indexOf(43) < 0) {
                int next = stateB + 111;
                stateA = next % 128;
                Object decodedPart;
                // The parity of `stateB + 111` decides which length counts as a match: 11 when
                // even, 48 when odd. A match keeps the first 10 chars and adds one fragment; any
                // other length keeps the first 12 and adds another.
                if (next % 2 == 0 ? symbol.length() == 11 : symbol.length() == 48) {
                    stringBuilder = new StringBuilder();
                    // Needs at least 10 chars, or `substring` throws a
                    // `StringIndexOutOfBoundsException`.
                    stringBuilder.append(symbol.substring(0, 10));
                    long elapsed = SystemClock.elapsedRealtimeNanos();
                    int partLength = 12 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1);
                    int partStart = View.resolveSizeAndState(0, 0, 0) + 75;
                    char partKey = (char) (-1 - ImageFormat.getBitsPerPixel(0));
                    Object[] holder = new Object[1];
                    decodeChars(partLength, partStart, partKey, holder);
                    decodedPart = holder[0];
                } else {
                    stringBuilder = new StringBuilder();
                    // This branch needs at least 12 chars for the same reason.
                    stringBuilder.append(symbol.substring(0, 12));
                    int partLength = AndroidCharacter.getMirror('0') - 39;
                    int partStart = View.resolveSize(0, 0) + 86;
                    float scale = TypedValue.complexToFloat(0);
                    char partKey = (char) (scale > 0.0f ? 1 : scale == 0.0f ? 0 : -1);
                    Object[] holder = new Object[1];
                    decodeChars(partLength, partStart, partKey, holder);
                    decodedPart = holder[0];
                }
                tail = ((String) decodedPart).intern();
                return stringBuilder.append(tail).toString();
            }
        }
        // When both signs are present the '-' position wins; otherwise the '+' position is used.
        int signIndex = symbol.indexOf(45);
        if (signIndex < 0) {
            signIndex = symbol.indexOf(43);
        }
        // A sign three places from the end means the string has no trailing part after the sign's
        // two digits, so a decoded suffix is added first. For example, with length 13 and the sign
        // at 10, the suffix makes the offsets below reach further.
        if (signIndex == symbol.length() - 3) {
            StringBuilder padded = new StringBuilder().append(symbol);
            int suffixLength = 2 - Color.argb(0, 0, 0, 0);
            Object[] suffixHolder = new Object[1];
            decodeString("", suffixLength, suffixHolder);
            symbol = padded.append(((String) suffixHolder[0]).intern()).toString();
            int step = stateB + 11;
            stateA = step % 128;
            int stepParity = step % 2;
        }
        // A sign at index 10 gives: chars 0–9, a decoded fragment, chars 10–12 (the sign and two
        // digits), a second fragment, then chars 13–14 as the tail. The string must have at least
        // 15 chars.
        if (signIndex == 10) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(symbol.substring(0, 10));
            int firstLength = 5 - TextUtils.getCapsMode("", 0, 0);
            Object[] firstHolder = new Object[1];
            decodeString("", firstLength, firstHolder);
            stringBuilder.append(((String) firstHolder[0]).intern());
            stringBuilder.append(symbol.substring(10, 13));
            int secondLength = 1 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
            Object[] secondHolder = new Object[1];
            decodeString("", secondLength, secondHolder);
            stringBuilder.append(((String) secondHolder[0]).intern());
            tail = symbol.substring(13, 15);
        } else {
            // In any other case the sign is treated as being at 12: chars 0–11, a `decodeChars`
            // fragment, chars 12–14, a `decodeString` fragment, then chars 15–16. At least 17
            // chars are needed.
            stringBuilder = new StringBuilder();
            stringBuilder.append(symbol.substring(0, 12));
            int partLength = 3 - Color.blue(0);
            int partStart = 94 - TextUtils.indexOf("", '0');
            char partKey = (char) (50683 - TextUtils.getOffsetBefore("", 0));
            Object[] firstHolder = new Object[1];
            decodeChars(partLength, partStart, partKey, firstHolder);
            stringBuilder.append(((String) firstHolder[0]).intern());
            stringBuilder.append(symbol.substring(12, 15));
            int secondLength = TextUtils.indexOf("", "", 0) + 1;
            Object[] secondHolder = new Object[1];
            decodeString("", secondLength, secondHolder);
            stringBuilder.append(((String) secondHolder[0]).intern());
            tail = symbol.substring(15, 17);
        }
        return stringBuilder.append(tail).toString();
    }

    /**
     * Sets the key values and the character table that both decoders read; the static initializer
     * calls it before any decoding can run.
     */
    static void initConstants() {
        longKey = 6701097172622655594L;
        charTable = new char[]{};
        charKeyB = (char) 11319;
        charKeyC = (char) 3425;
        charKeyD = (char) 44496;
        charKeyA = (char) 17412;
    }

    /**
     * Factory used by the registered reader; all validation happens in the constructor, so this
     * method only wraps the bytes and steps the counters.
     */
    static TextCodec create(byte[] doubleBuff) {
        TextCodec result = new TextCodec(doubleBuff);
        int i = stateB + 63;
        stateA = i % 128;
        int parity = i % 2;
        return result;
    }

    /**
     * Returns the payload decoded by `StringDecoder21.decodeBytes`, without the fragment splicing
     * done by `decryptText`.
     */
    @Override
    public String toString() {
        int i = stateA + 19;
        stateB = i % 128;
        int parity = i % 2;
        String text = StringDecoder21.decodeBytes(this.data);
        int next = stateA + 115;
        stateB = next % 128;
        if (next % 2 != 0) {
            return text;
        }
        int crash = 66 / 0;
        return text;
    }

    @Override
    public int hashCode() {
        int i = stateB + 71;
        stateA = i % 128;
        int parity = i % 2;
        // Hashes the bytes by content, matching `contentEquals`, which compares the same array
        // with `ByteArrays.areEqual`.
        int hash = ByteArrays.hashCode(this.data);
        int next = stateA + 29;
        stateB = next % 128;
        int nextParity = next % 2;
        return hash;
    }

    @Override
    final boolean contentEquals(PayloadWriter x) {
        if (x instanceof TextCodec) {
            // Two instances are compared by payload content, not by identity.
            boolean equal = ByteArrays.areEqual(this.data, ((TextCodec) x).data);
            int next = stateB + 71;
            stateA = next % 128;
            if (next % 2 == 0) {
                return equal;
            }
            throw null;
        }
        int i = stateA + 35;
        stateB = i % 128;
        return i % 2 == 0;
    }

    @Override
    final void encode(CodedOutputStream stream, boolean discardUnrecognized) throws IOException {
        int i = stateA + 9;
        stateB = i % 128;
        int parity = i % 2;
        // Writes the payload under 23 and passes the caller's `discardUnrecognized` flag to the
        // stream.
        stream.writeEncoded(discardUnrecognized, 23, this.data);
        int next = stateA + 23;
        stateB = next % 128;
        int nextParity = next % 2;
    }

    @Override
    final int encodedLength(boolean discardUnrecognized) {
        int i = stateB + 5;
        stateA = i % 128;
        if (i % 2 == 0) {
            int dataLength = this.data.length;
            // The length is computed from the flag and the payload's byte count; the three ints
            // after the array are call keys, with the data length last.
            int result = ((Integer) CodedOutputStream.computeLength(new Object[]{Boolean.valueOf(discardUnrecognized), Integer.valueOf(dataLength)}, -554989280, 554989282, dataLength)).intValue();
            int next = stateA + 99;
            stateB = next % 128;
            if (next % 2 == 0) {
                int crash = 58 / 0;
                return result;
            }
            return result;
        }
        int dataLength = this.data.length;
        ((Integer) CodedOutputStream.computeLength(new Object[]{Boolean.valueOf(discardUnrecognized), Integer.valueOf(dataLength)}, -554989280, 554989282, dataLength)).intValue();
        throw null;
    }

    @Override
    final boolean isConstructed() {
        int i = stateA + 45;
        stateB = i % 128;
        int parity = i % 2;
        // Returns false; the payload is written as a flat byte string by `encode`, not as nested
        // elements.
        return false;
    }

    /**
     * True only when `idx` is inside the payload and the byte there is at least 48 ('0'). The
     * upper bound, picked by the parity of `stateA + 30`, is 115 when even or 57 ('9') when odd.
     * An index at or past the end returns false instead of throwing.
     */
    private boolean isDigitAt(int idx) {
        int state = stateA;
        int next = state + 11;
        stateB = next % 128;
        int parity = next % 2;
        byte[] bytes = this.data;
        if (bytes.length > idx) {
            byte byteAt = bytes[idx];
            if (byteAt >= 48) {
                state += 19;
                stateB = state % 128;
                if (state % 2 == 0 ? byteAt <= 115 : byteAt <= 57) {
                    return true;
                }
            }
        }
        return false;
    }

    public final String formatText() {
        int i = stateA + 117;
        stateB = i % 128;
        int parity = i % 2;
        Object[] selfArgs = {this};
        // Goes through the same static entry point as `rawText`, passing this instance in a
        // one-element array.
        String decrypted = (String) TextCodec.decryptText(selfArgs, 928723897, -928723897, System.identityHashCode(this));
        // The first char picks one of two decoded prefixes. For example, text starting with '4' is
        // below '5' and takes this branch, while text starting with '7' takes the second one.
        if (decrypted.charAt(0) < '5') {
            StringBuilder stringBuilder = new StringBuilder();
            int prefixLength = TextUtils.indexOf("", '0', 0) + 3;
            int prefixStart = TextUtils.indexOf("", '0', 0) + 99;
            char prefixKey = (char) (12672 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
            Object[] prefixHolder = new Object[1];
            decodeChars(prefixLength, prefixStart, prefixKey, prefixHolder);
            // The prefix comes first and the full spliced text follows unchanged.
            String ret = stringBuilder.append(((String) prefixHolder[0]).intern()).append(decrypted).toString();
            int next = stateB + 121;
            stateA = next % 128;
            int nextParity = next % 2;
            return ret;
        }
        StringBuilder stringBuilder2 = new StringBuilder();
        // Second prefix: the table start differs from the first branch's, and the key comes from a
        // different platform-derived value.
        int prefixLength = TextUtils.indexOf("", '0', 0, 0) + 3;
        int prefixStart = 100 - Color.blue(0);
        char prefixKey = (char) (View.resolveSizeAndState(0, 0, 0) + 25475);
        Object[] prefixHolder = new Object[1];
        decodeChars(prefixLength, prefixStart, prefixKey, prefixHolder);
        return stringBuilder2.append(((String) prefixHolder[0]).intern()).append(decrypted).toString();
    }

    public final String rawText() {
        Object[] selfArgs = {this};
        // Returns the spliced text with no prefix; unlike `formatText`, it does not look at the
        // first char.
        return (String) TextCodec.decryptText(selfArgs, 928723897, -928723897, System.identityHashCode(this));
    }

    public final Date parseDate() throws ParseException {
        // The pattern is decoded from `charTable` with a key built from a platform call, then
        // interned.
        int patternLength = 15 - (ViewConfiguration.getPressedStateDuration() >> 16);
        int patternStart = 60 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        char patternKey = (char) KeyEvent.keyCodeFromString("");
        Object[] patternHolder = new Object[1];
        decodeChars(patternLength, patternStart, patternKey, patternHolder);
        String pattern = ((String) patternHolder[0]).intern();
        Locale locale = LocaleResolver.defaultLocale;
        // A new formatter is made on every call, using the locale held in
        // `LocaleResolver.defaultLocale`.
        DateFormat myFormat = new SimpleDateFormat(pattern, locale);
        int zoneLength = 1 - Gravity.getAbsoluteGravity(0, 0);
        Object[] zoneHolder = new Object[1];
        decodeString("", zoneLength, zoneHolder);
        String zoneId = ((String) zoneHolder[0]).intern();
        // The zone has a raw offset of 0 and carries a decoded ID, so parsing uses that offset no
        // matter what the device's default zone is.
        myFormat.setTimeZone(new SimpleTimeZone(0, zoneId));
        // Parses the prefixed text from `formatText`; a `ParseException` comes back to the caller
        // when that text does not match the pattern.
        Date result = myFormat.parse(formatText());
        int i = stateB + 11;
        stateA = i % 128;
        int parity = i % 2;
        return result;
    }

    private TextCodec(byte[] bytes) {
        // Payloads shorter than 2 bytes skip the digit checks and go straight to the
        // `IllegalArgumentException` at the end.
        if (bytes.length >= 2) {
            // Assigned before the checks because `isDigitAt` reads `this.data`; a payload that
            // fails still leaves the field set, but the constructor throws, so no instance is
            // returned.
            this.data = bytes;
            // Both leading bytes must pass `isDigitAt`; for example "12..." passes on the branch
            // whose upper bound is '9', while "A2..." fails at index 0.
            if (isDigitAt(0) && isDigitAt(1)) {
                return;
            }
            int messageLength = 36 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
            int messageStart = TextUtils.indexOf("", '0', 0) + 25;
            long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
            char messageKey = (char) ((timeout < 0L ? -1 : timeout == 0L ? 0 : 1) + 9811);
            Object[] messageHolder = new Object[1];
            decodeChars(messageLength, messageStart, messageKey, messageHolder);
            String message = ((String) messageHolder[0]).intern();
            // The error message is itself decoded from `charTable`.
            throw new IllegalArgumentException(message);
        }
        int messageLength = TextUtils.indexOf("", '0') + 25;
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int messageStart = degrees > 0.0d ? 1 : degrees == 0.0d ? 0 : -1;
        char messageKey = (char) (KeyEvent.keyCodeFromString("") + 62939);
        Object[] messageHolder = new Object[1];
        decodeChars(messageLength, messageStart, messageKey, messageHolder);
        String message = ((String) messageHolder[0]).intern();
        throw new IllegalArgumentException(message);
    }

    // Builds a method name from the encoded byte table.
    private static void decodeLookupName(int i, short s, byte b, Object[] result) {
        // The output has `1 + 4*i` bytes. The first byte is `s + 99`, and each later byte
        // subtracts the next table entry, starting after index `b + 5`.
        int interCount = b + 5;
        byte[] array = encodedBytes;
        int limit = 1 + (i * 4);
        int warmup = s + 99;
        byte[] output = new byte[limit];
        int counter = 0;
        if (array == null) {
            // With no table, the start value becomes `limit - interCount`.
            warmup = limit + -interCount;
        }
        while (true) {
            int counter2 = counter + 1;
            output[counter] = (byte) warmup;
            if (counter2 == limit) {
                // The deprecated high-byte constructor puts 0 in the high byte, so each output
                // byte becomes the char 0–255 given by its unsigned value.
                result[0] = new String(output, 0);
                return;
            }
            interCount++;
            warmup += -array[interCount];
            counter = counter2;
        }
    }

    /**
     * Sets the name table read by `decodeLookupName`; it must run before the first cache miss in
     * either decoder.
     */
    static void initBytes() {
        encodedBytes = new byte[]{};
        keyByte = 129;
    }

    /**
     * The cast to `T` is erased at run time, so any throwable, checked ones included, escapes
     * without a `throws` clause. The `RuntimeException` return type lets callers write `throw
     * sneakyThrow(e)` so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable arg1) throws T {
        throw (T) arg1;
    }
}

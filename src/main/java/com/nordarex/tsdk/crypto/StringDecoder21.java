/*
 * Reconstructs strings at run time from encoded data and offers small ASCII and byte helpers.
 * Class loading fills the key tables and keys first, then resolves `decodedName` by reading a
 * system property inside a privileged block, with two locally decoded fallbacks if that fails.
 * `decodeToString` and `dispatch` pass a byte array to `ByteCodec3` and turn its char output into
 * a `String`. Almost every method advances the shared static counters (`cursor`/`cursorNext`,
 * `lastStep`/`nextStep`), and their parity picks a branch, so which path runs depends on the order
 * of earlier calls. Methods found by reflection are stored in `ReflectionCache.methodCache` under
 * fixed integer keys, so each lookup runs only on first use.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

/**
 * All state is static and the class is final, so callers use it only through its static methods;
 * the static initializer must finish before any of them returns.
 */
public final class StringDecoder21 {
    /**
     * Byte table that `buildKeyString` walks to produce reflective method names; `initTables` sets
     * it to a non-null array, so `buildKeyString` takes its non-null branch.
     */
    private static byte[] keyBytes = null;
    /**
     * Set to 239 by `initTables`; `decodeChunk` uses its lowest bit (239 & 1 = 1) as the start
     * value passed to `buildKeyString` when naming one method.
     */
    private static int keyIndex;

    /**
     * The three fixed keys below are set only by `initKeys`. `decodeChunk` folds each of them with
     * the same 64-bit constant and XORs the results into every output character.
     */
    private static int keyC;
    private static long keyLong;
    private static char keyChar;

    /**
     * First counter pair, shared by `decodeChunk` and the privileged action's helpers. Each update
     * takes a sum modulo 128, so the values stay within 0 to 127.
     */
    private static int cursor;
    private static int cursorNext;
    /**
     * Second counter pair, used by the public helpers and the static initializer. Reading one and
     * writing the other on every call makes later branch choices depend on earlier calls.
     */
    private static int lastStep;
    private static int nextStep;

    /**
     * Holds the string resolved once during class loading; `getDecodedName` hands it out and
     * nothing else in the class writes it.
     */
    private static String decodedName;

    static {
        // `initTables` has to run before any name is built, because `buildKeyString` reads
        // `keyBytes`.
        keyIndex = 0;
        initTables();
        cursor = 0;
        cursorNext = 1;
        lastStep = 0;
        nextStep = 1;
        // The keys must be set before the block below, because its fallback path calls
        // `decodeChunk`, and `decodeChunk` reads `keyLong`, `keyC` and `keyChar`.
        initKeys();
        // Resolves the name in a privileged block and falls back to locally decoded defaults on failure.
        init: {
            try {
                // `doPrivileged` calls `run` once and returns its result. An exception from inside
                // `run` reaches the `catch (Exception)` below, which falls back to locally decoded
                // text.
                decodedName = (String) AccessController.doPrivileged(new PrivilegedAction() {
                    // `nameBytes` and `nameSeed` are set only by `initNameTable`, which runs from
                    // this nested initializer. `buildName` reads `nameBytes` to spell reflective
                    // method names.
                    private static byte[] nameBytes = null;
                    private static int nameSeed = 0;
                    private static int cursor;
                    private static int cursorNext;
                    private static int step;
                    private static int stepNext;
                    private static boolean useChars;
                    private static boolean useBytes;
                    // `tableKey` is the seed passed to the reflective call that yields `delta`.
                    // `table` is the character table that `decodeTable` maps and then indexes.
                    private static int tableKey;
                    private static char[] table;

                    static {
                        initNameTable();
                        cursor = 0;
                        cursorNext = 1;
                        step = 0;
                        stepNext = 1;
                        useChars = true;
                        useBytes = true;
                        tableKey = 1517327259;
                        table = new char[]{};
                    }

                    // Decodes one string into `out[0]`. First it maps every table character
                    // through a cached reflective method. Then it derives `delta` from `tableKey`,
                    // picks one source (bytes from `bytesText`, or `text` chars, or `codes`) and
                    // builds the output back to front as `chars[source + or - shift] - delta`. A
                    // failure in any reflective call stops the work, and the exception's cause is
                    // thrown in its place when there is one.
                    private static void decodeTable(String text, String bytesText, int[] codes, int shift,
                            Object[] out) {
                        try {
                            Object source = bytesText;
                            int counter = cursor;
                            int next = counter + 3;
                            cursorNext = next % 128;
                            int parity = next % 2;
                            // `bytesText` is turned into bytes only when it is non-null. Otherwise
                            // `source` stays null and the byte path below would have no array to
                            // read.
                            if (bytesText != null) {
                                counter += 117;
                                cursorNext = counter % 128;
                                if ((counter % 2 == 0 ? 0 : 1) == 0) {
                                    bytesText.getBytes("");
                                    try {
                                        throw null;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                }
                                source = bytesText.getBytes("");
                            }
                            byte[] bytes = (byte[]) source;
                            // Converts `text` to a char array when it is non-null. The null case
                            // keeps the value null instead.
                            char[] textChars = (char[]) ((text != null ? 0 : 1) != 1 ? text.toCharArray() : text);
                            // `tableCursor` holds `length` and `position` for the output loops
                            // below. The reflective call inside each loop receives it as both of
                            // its arguments.
                            TableCursor tableCursor = new TableCursor();
                            char[] chars = table;
                            Throwable failure;
                            decode: {
                                // Builds `mapped` as a copy of `table` with each character passed
                                // through a reflective int-to-Character method. Later indexing
                                // uses the mapped table and leaves the static `table` unchanged.
                                if (chars != null) {
                                    int length = chars.length;
                                    char[] mapped = new char[length];
                                    // For an empty table the loop body never runs and `chars`
                                    // becomes an empty array.
                                    for (int index = 0; index < length; index++) {
                                        char original = chars[index];
                                        char charValue;
                                        try {
                                            Object[] args = {(int) original};
                                            Map methodCache = ReflectionCache.methodCache;
                                            // The method is looked up once under this key and
                                            // reused from `methodCache` afterwards. Later calls
                                            // skip `loadClass` and name building entirely.
                                            Object method = methodCache.get(437526885);
                                            if (method == null) {
                                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                                Class owner = (Class) ReflectionCache.loadClass((fraction
                                                        > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 51,
                                                        (char) (Drawable.resolveOpacity(0, 0) + 15254),
                                                        424 - TextUtils.getOffsetAfter("", 0));
                                                byte base = (byte) 0;
                                                byte offset = (byte) (base + 3);
                                                Object[] name = new Object[1];
                                                buildName(base, offset, (byte) (offset - 3), name);
                                                // `buildName` is called with a size of 3 - 3 = 0.
                                                // Its length formula `size * 2 + 1` therefore yields
                                                // a one-character method name.
                                                method = owner.getMethod((String) name[0], int.class);
                                                methodCache.put(437526885, method);
                                            }
                                            // `Method.invoke` wraps exceptions thrown by the
                                            // target. The `catch` stores the wrapper in `failure`,
                                            // and the unwrapping near the end of the method
                                            // rethrows the underlying cause.
                                            charValue = (Character) ((Method) method).invoke(null, args);
                                        } catch (Throwable e) {
                                            failure = e;
                                            break decode;
                                        }
                                        mapped[index] = charValue;
                                    }
                                    chars = mapped;
                                }
                                // `delta` comes from a reflective int-to-Integer call on
                                // `tableKey`. Every output character has this same `delta`
                                // subtracted from it.
                                int key = tableKey;
                                int delta;
                                try {
                                    Object[] args = {key};
                                    Map methodCache = ReflectionCache.methodCache;
                                    Object method = methodCache.get(-1505531103);
                                    if (method == null) {
                                        Class owner = (Class) ReflectionCache.loadClass(
                                                View.MeasureSpec.makeMeasureSpec(0, 0) + 42,
                                                (char) ExpandableListView.getPackedPositionType(0L),
                                                TextUtils.getCapsMode("", 0, 0) + 1152);
                                        byte base = (byte) 0;
                                        byte offset = (byte) base;
                                        Object[] name = new Object[1];
                                        buildName(base, offset, (byte) offset, name);
                                        method = owner.getMethod((String) name[0], int.class);
                                        methodCache.put(-1505531103, method);
                                    }
                                    // An unboxing cast. If the invoked method returned null, this
                                    // throws and the exception reaches the outer `sneakyThrow`
                                    // catch.
                                    delta = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                // `useBytes` is set to true in the nested initializer, so this
                                // path runs and returns. The paths below run only when it is
                                // false.
                                if (useBytes) {
                                    int counter2 = cursor + 121;
                                    cursorNext = counter2 % 128;
                                    int parity2 = counter2 % 2;
                                    // The output is exactly as long as the byte source, and
                                    // `tableCursor.length` records that length for the loop's
                                    // bounds check.
                                    char[] result = new char[tableCursor.length = bytes.length];
                                    tableCursor.position = 0;
                                    while (true) {
                                        int position = tableCursor.position;
                                        int last = tableCursor.length;
                                        if (position >= last) {
                                            out[0] = new String(result);
                                            return;
                                        }
                                        last--;
                                        // Reads the source back to front. With length 3, position
                                        // 0 gives `last` = 2, so input index 2 fills output 0 and
                                        // input index 0 fills output 2. Each byte plus `shift`
                                        // indexes the mapped table, and `delta` is subtracted from
                                        // the result.
                                        result[position] = (char) (chars[bytes[last - position] + shift] - delta);
                                        try {
                                            // The loop itself never increments
                                            // `tableCursor.position`. It relies on this reflective
                                            // two-argument call to move the cursor; if the
                                            // position were never advanced, the loop would not
                                            // end.
                                            Object[] args = new Object[2];
                                            args[1] = tableCursor;
                                            args[0] = tableCursor;
                                            Map methodCache = ReflectionCache.methodCache;
                                            Object method = methodCache.get(1644889849);
                                            if (method == null) {
                                                float pointLength = PointF.length(0.0F, 0.0F);
                                                Class owner = (Class) ReflectionCache.loadClass(33
                                                        - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                                        (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 60900),
                                                        1227 - android.os.Process.getGidForName(""));
                                                byte base = (byte) 0;
                                                byte offset = (byte) (base + 2);
                                                Object[] name = new Object[1];
                                                buildName(base, offset, (byte) (offset - 2), name);
                                                // This is the same cache key as in the text-char
                                                // loop below, so whichever loop resolves the method
                                                // first stores it for both.
                                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                                methodCache.put(1644889849, method);
                                            }
                                            ((Method) method).invoke(null, args);
                                        } catch (Throwable e) {
                                            failure = e;
                                            break decode;
                                        }
                                    }
                                }
                                if (useChars) {
                                    int counter2 = cursor + 105;
                                    cursorNext = counter2 % 128;
                                    int parity2 = counter2 % 2;
                                    // Same reversed decode as the byte path, but the source is the
                                    // characters of `text` and `shift` is subtracted instead of
                                    // added.
                                    char[] result = new char[tableCursor.length = textChars.length];
                                    tableCursor.position = 0;
                                    while (true) {
                                        int position = tableCursor.position;
                                        int last = tableCursor.length;
                                        if ((position < last ? 0 : 1) != 0) {
                                            out[0] = new String(result);
                                            return;
                                        }
                                        last--;
                                        // An index below 0 or past the end of `chars` throws
                                        // `ArrayIndexOutOfBoundsException`, which is rethrown
                                        // through `sneakyThrow`.
                                        result[position] = (char) (chars[textChars[last - position] - shift] - delta);
                                        try {
                                            Object[] args = new Object[2];
                                            args[1] = tableCursor;
                                            args[0] = tableCursor;
                                            Map methodCache = ReflectionCache.methodCache;
                                            Object method = methodCache.get(1644889849);
                                            if (method == null) {
                                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                                Class owner = (Class) ReflectionCache.loadClass(34
                                                        - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                                        (char) (View.MeasureSpec.getSize(0) + 60900),
                                                        1228 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                                                byte base = (byte) 0;
                                                byte offset = (byte) (base + 2);
                                                Object[] name = new Object[1];
                                                buildName(base, offset, (byte) (offset - 2), name);
                                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                                methodCache.put(1644889849, method);
                                            }
                                            ((Method) method).invoke(null, args);
                                        } catch (Throwable e) {
                                            failure = e;
                                            break decode;
                                        }
                                    }
                                }
                                // The `codes` path advances its own local `position` rather than
                                // calling the reflective cursor method. Its result is still
                                // reversed, using the same subtract-`shift` and subtract-`delta`
                                // steps.
                                char[] result = new char[tableCursor.length = codes.length];
                                int position = 0;
                                while (true) {
                                    tableCursor.position = position;
                                    position = tableCursor.position;
                                    int last = tableCursor.length;
                                    if (position >= last) {
                                        break;
                                    }
                                    last--;
                                    // Example: with `codes` of length 2, position 0 reads
                                    // `codes[1]` and position 1 reads `codes[0]`.
                                    result[position] = (char) (chars[codes[last - position] - shift] - delta);
                                    position++;
                                }
                                out[0] = new String(result);
                                return;
                            }
                            // Reached only through `break decode`. If the caught exception has a
                            // cause (as `InvocationTargetException` does), the cause is thrown
                            // instead of the wrapper.
                            Throwable cause = failure.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw failure;
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    }

                    @Override
                    public final Object run() {
                        // Advances `step` from `stepNext`. The parity of the sum decides whether
                        // `readProperty`'s value is returned.
                        int counter = stepNext + 117;
                        step = counter % 128;
                        // On the 91 branch the property value is returned, and `stepNext` is moved
                        // on for the next call.
                        if ((counter % 2 != 0 ? 99 : 91) == 91) {
                            String property = readProperty();
                            int next = step + 107;
                            stepNext = next % 128;
                            int parity = next % 2;
                            return property;
                        }
                        readProperty();
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }

                    // Decodes a property name with `decodeTable`, interns it, and returns
                    // `System.getProperty` for that name. The value is null when no such property
                    // is set.
                    private static String readProperty() {
                        int counter = step + 31;
                        stepNext = counter % 128;
                        int branch = counter % 2 == 0 ? 7 : 60;
                        int flag = 1;
                        Object decoded;
                        if (branch != 7) {
                            // The counter's parity chooses how `shift` is computed. With a thread
                            // priority of 0, (0 + 20) >> 6 is 0, so `shift` is 127. On the other
                            // branch, 0 / 28 / 48 is 0, so `shift` is 63.
                            int shift = 127 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            Object[] out = new Object[1];
                            decodeTable(null, "",
                                    null, shift, out);
                            decoded = out[0];
                        } else {
                            int shift = 63 - android.os.Process.getThreadPriority(0) / 28 / 48;
                            Object[] out = new Object[1];
                            decodeTable(null, "",
                                    null, shift, out);
                            decoded = out[0];
                        }
                        // Interning returns the canonical instance of the decoded text. The lookup
                        // result is then used as the privileged action's return value.
                        String property = System.getProperty(((String) decoded).intern());
                        int next = stepNext + 39;
                        step = next % 128;
                        if ((next % 2 != 0 ? 0 : flag) != 0) {
                            return property;
                        }
                        try {
                            int trap = 43 / 0;
                            return property;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }

                    // Produces a string of `size * 2 + 1` bytes. The first byte is `106 - base`,
                    // and each later byte is the previous one minus the next `nameBytes` entry,
                    // starting at index `4 - start * 4`.
                    private static void buildName(short start, byte base, byte size, Object[] out) {
                        int value = 106 - base;
                        byte[] source = nameBytes;
                        // With `size` 0 the length is 1, so the loop writes one byte and returns
                        // before it reads `nameBytes` at all.
                        int length = size * 2 + 1;
                        // Example: `start` 0 gives a starting index of 4, and `start` 1 gives 0.
                        int sourceIndex = 4 - start * 4;
                        byte[] result = new byte[length];
                        int index;
                        if (source == null) {
                            int previous = sourceIndex;
                            sourceIndex++;
                            value = previous + -length;
                            index = 0;
                        } else {
                            index = 0;
                        }
                        // Writes the current value, then stops once `length` bytes are written.
                        // Otherwise it subtracts the next table byte and continues.
                        while (true) {
                            int next = index + 1;
                            result[index] = (byte) value;
                            if (next == length) {
                                // `String(byte[], int)` with a high byte of 0 maps each byte to
                                // the char `b & 0xff`, with no charset decoding involved.
                                out[0] = new String(result, 0);
                                return;
                            }
                            byte step = source[sourceIndex];
                            sourceIndex++;
                            value += -step;
                            index = next;
                        }
                    }

                    // Runs from the nested class's static initializer, before `decodeTable` or
                    // `buildName` can read `nameBytes`.
                    static void initNameTable() {
                        nameBytes = new byte[]{};
                        nameSeed = 150;
                    }
                });
            } catch (Exception e) {
                try {
                    int offsetAfter = TextUtils.getOffsetAfter("", 0);
                    char mask = (char) (TextUtils.getOffsetBefore("", 0) + 39972);
                    Object[] out = new Object[1];
                    // First fallback. It decodes with `decodeChunk` using a mask derived here, and
                    // passes the result through `String.format`, so any format specifiers in the
                    // text are processed.
                    decodeChunk(offsetAfter, "", "", "", mask, out);
                    // If `decodeChunk` or `String.format` throws here, the inner catch below tries
                    // a second decode with another seed offset and mask.
                    decodedName = String.format(((String) out[0]).intern());
                } catch (Exception fallbackFailure) {
                    // Second fallback. Its result is interned and stored without formatting.
                    int seedOffset = 763455759 - ExpandableListView.getPackedPositionGroup(0L);
                    char mask = (char) (45104 - TextUtils.indexOf("", ""));
                    Object[] out = new Object[1];
                    decodeChunk(seedOffset, "", "", "", mask, out);
                    decodedName = ((String) out[0]).intern();
                }
                break init;
            }
            // Runs only when `doPrivileged` succeeded, because the catch path leaves the labeled
            // block with `break init` first.
            int counter = nextStep + 53;
            lastStep = counter % 128;
            int parity = counter % 2;
        }
    }

    /**
     * Forwards `args` to `decodeFromArgs`, which expects `args[0]` to be a `byte[]`.
     */
    public static Object dispatch(Object[] args, int first, int second, int third) {
        return decodeFromArgs(args);
    }

    /**
     * Stream-style decode of `data` into `out[0]`. It copies `key` and `seed`, perturbs
     * `keyCopy[0]` with `keyMask` and `seedCopy[2]` with `seedOffset`, then for each data char
     * runs reflective calls on a `CipherState` to update the key and seed copies. Each output char
     * is `state.current` XORed with the data char and the fixed keys. The output always has the
     * same length as `data`.
     */
    private static void decodeChunk(int seedOffset, String key, String seed, String data, char keyMask,
            Object[] out) {
        try {
            Object dataSource;
            // Each non-null string is turned into a char array, and the counters are updated along
            // the way. A null input stays null.
            if (data != null) {
                int counter = cursorNext + 27;
                cursor = counter % 128;
                if (counter % 2 != 0) {
                    dataSource = data.toCharArray();
                    try {
                        int trap = 34 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    dataSource = data.toCharArray();
                }
                int next = cursor + 57;
                cursorNext = next % 128;
                int parity = next % 2;
            } else {
                dataSource = data;
            }
            // The casts here do no conversion; they only re-type the chosen source as `char[]`.
            char[] dataChars = (char[]) dataSource;
            Object seedSource;
            if (seed != null) {
                int counter = cursor + 73;
                cursorNext = counter % 128;
                if (counter % 2 == 0) {
                    seedSource = seed.toCharArray();
                    try {
                        int trap = 62 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    seedSource = seed.toCharArray();
                }
            } else {
                seedSource = seed;
            }
            char[] seedChars = (char[]) seedSource;
            Object keySource;
            if ((key != null ? 95 : 56) != 56) {
                int counter = cursor + 85;
                cursorNext = counter % 128;
                if ((counter % 2 == 0 ? 1 : 0) != 0) {
                    key.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                keySource = key.toCharArray();
                int next = cursor + 41;
                cursorNext = next % 128;
                int parity = next % 2;
            } else {
                keySource = key;
            }
            // From here on, `key` must have at least 4 chars (because of `state.index % 4` below)
            // and `seed` at least 3 chars (because of `seedCopy[2]`). Shorter inputs throw
            // `ArrayIndexOutOfBoundsException`.
            char[] keyChars = (char[]) keySource;
            // `state.index` is the output position and is advanced only at the bottom of the loop.
            // The reflective calls below read and update the same object.
            CipherState state = new CipherState();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int seedLength = seedChars.length;
            char[] seedCopy = new char[seedLength];
            // Working on copies keeps the caller's strings unchanged. The key and seed evolve only
            // inside this call.
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            // Only the first key char is XORed with `keyMask`, so two calls that differ only in
            // their mask differ in the key from the very first step.
            keyCopy[0] ^= keyMask;
            // The `char` addition wraps modulo 65536. Example: a seed char of 65535 plus 1 becomes
            // 0.
            seedCopy[2] += (char) seedOffset;
            int outLength = dataChars.length;
            char[] result = new char[outLength];
            state.index = 0;
            Throwable failure;
            // One iteration produces one output char. The loop ends normally when `state.index`
            // reaches the data length, and a failure in any reflective call breaks out instead.
            while (true) {
                if ((state.index < outLength ? 98 : 73) != 98) {
                    out[0] = new String(result);
                    return;
                }
                Map methodCache;
                int seedIndex;
                int keyPosition;
                try {
                    Object[] args = {state};
                    methodCache = ReflectionCache.methodCache;
                    // Two lookups read `state`: one gives the seed index and one gives the key
                    // position used for this character.
                    Object method = methodCache.get(353130590);
                    if (method == null) {
                        float complexToFloat = TypedValue.complexToFloat(0);
                        Class owner = (Class) ReflectionCache.loadClass((complexToFloat > 0.0F ? 1
                                : complexToFloat == 0.0F ? 0 : -1) + 53, (char) TextUtils.getOffsetBefore("", 0),
                                TextUtils.indexOf("", "") + 1053);
                        byte base = (byte) 0;
                        Object[] name = new Object[1];
                        // Called with `size` 0, so `buildKeyString` returns a one-char name
                        // without reading `keyBytes`.
                        buildKeyString((byte) 53, base, (byte) base, name);
                        method = owner.getMethod((String) name[0], Object.class);
                        methodCache.put(353130590, method);
                    }
                    // Unboxing cast. `seedIndex` must lie within the bounds of `seedCopy`, or the
                    // reads below throw.
                    seedIndex = (Integer) ((Method) method).invoke(null, args);
                    Object[] positionArgs = {state};
                    Object positionMethod = methodCache.get(-691465544);
                    if (positionMethod == null) {
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class owner = (Class) ReflectionCache.loadClass(53
                                - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                                (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 31653),
                                View.getDefaultSize(0, 0) + 2113);
                        byte base = (byte) 0;
                        Object[] name = new Object[1];
                        buildKeyString((byte) 52, base, (byte) base, name);
                        positionMethod = owner.getMethod((String) name[0], Object.class);
                        methodCache.put(-691465544, positionMethod);
                    }
                    // `keyPosition` indexes both `keyCopy` and `seedCopy`, so it must be valid for
                    // both arrays.
                    keyPosition = (Integer) ((Method) positionMethod).invoke(null, positionArgs);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                // The key char at `index % 4` is scaled by 32718 in `int` arithmetic. Example: a
                // key char of 2 gives 65436.
                int keyProduct = keyCopy[state.index % 4] * 32718;
                char seedChar = seedCopy[seedIndex];
                try {
                    // The three-argument call gets the state, the scaled key char and the seed
                    // char. It returns nothing used here; only its effect on `state` matters.
                    Object[] args = new Object[3];
                    args[2] = (int) seedChar;
                    args[1] = keyProduct;
                    args[0] = state;
                    Object method = methodCache.get(-661413683);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass((android.os.Process.myTid() >> 22)
                                + 40, (char) (TextUtils.getOffsetBefore("", 0) + 46272),
                                1699 - TextUtils.indexOf("", '0'));
                        byte base = (byte) 0;
                        byte size = (byte) base;
                        Object[] name = new Object[1];
                        buildKeyString(base, size, (byte) size, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[3];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        // The method is resolved with parameter types (Object, int, int) to match
                        // the arguments built above.
                        method = owner.getMethod(methodName, parameterTypes);
                        methodCache.put(-661413683, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                // `seedIndex` is read again after the state-updating call, but it is the same
                // local value, so `nextSeedChar` is taken from the same slot unless that call
                // changed `seedCopy`.
                int positionProduct = keyCopy[keyPosition] * 32718;
                char nextSeedChar = seedCopy[seedIndex];
                char mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) nextSeedChar;
                    args[0] = positionProduct;
                    Object method = methodCache.get(902311227);
                    if (method == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class owner = (Class) ReflectionCache.loadClass((zoomControlsTimeout < 0L ? -1
                                : zoomControlsTimeout == 0L ? 0 : 1) + 48,
                                (char) (1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                2983 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                        // `keyIndex` is 239, whose low bit is 1. `size` is therefore 0, and the
                        // name built is one char long.
                        byte base = (byte) (keyIndex & 1);
                        byte size = (byte) (base - 1);
                        Object[] name = new Object[1];
                        buildKeyString(base, size, (byte) size, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = owner.getMethod(methodName, parameterTypes);
                        methodCache.put(902311227, method);
                    }
                    // The two-int call returns a Character, and that value becomes the new seed
                    // char at `keyPosition`.
                    mixed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                // Writing the mixed value and the state's current char back into the copies makes
                // every later character depend on all earlier steps.
                seedCopy[keyPosition] = mixed;
                // `state.current`, as left on the state object by the reflective calls above, both
                // updates the key copy and serves as this position's keystream char.
                char current = keyCopy[keyPosition] = state.current;
                int position = state.index;
                // The fixed-key terms are the same for every position, so only `current` and the
                // data char vary between characters. The final `char` cast keeps just the low 16
                // bits.
                long mask = current ^ dataChars[position] ^ (keyLong ^ 0x92f4e2a0773cbefeL);
                result[position] = (char) (int) ((int) (keyC ^ 0x92f4e2a0773cbefeL) ^ mask
                        ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                // Advancing `state.index` here is what moves the loop forward. The reflective
                // calls only read it.
                state.index = position + 1;
            }
            // Reached through `break`. If `failure` has a cause, as reflective wrappers do, the
            // cause is thrown instead of the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes the `byte[]` in `args[0]` through `ByteCodec3.dispatch`, which fills a char buffer
     * of the same length and returns a count. A non-negative count becomes the resulting `String`,
     * and a negative one leads to an `IllegalArgumentException`.
     */
    private static Object decodeFromArgs(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int counter = nextStep + 101;
        lastStep = counter % 128;
        if ((counter % 2 != 0 ? 1 : 0) != 1) {
            char[] chars = new char[bytes.length];
            // The buffer has one char per input byte, so the count cannot usefully exceed
            // `bytes.length`. `new String(chars, 0, length)` throws if it does.
            int length = ((Integer) ByteCodec3.dispatch(new Object[]{bytes, chars}, -1018081138,
                    1018081140, (int) System.currentTimeMillis())).intValue();
            // Example: with 5 input bytes and a returned count of 3, only the first 3 chars form
            // the result.
            if (length >= 0) {
                String decoded = new String(chars, 0, length);
                int next = nextStep + 19;
                lastStep = next % 128;
                int parity = next % 2;
                return decoded;
            }
            // On a negative count the exception message is decoded locally with `decodeChunk`
            // before it is thrown.
            int seedOffset = View.resolveSizeAndState(0, 0, 0) + 1047816888;
            char mask = (char) (View.getDefaultSize(0, 0) + 57977);
            Object[] out = new Object[1];
            decodeChunk(seedOffset, "", "",
                    "",
                    mask, out);
            String message = ((String) out[0]).intern();
            throw new IllegalArgumentException(message);
        }
        ((Integer) ByteCodec3.dispatch(new Object[]{bytes, new char[bytes.length]}, -1018081138, 1018081140,
                (int) System.currentTimeMillis())).intValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Runs once from the static initializer. These keys must be set before any `decodeChunk` call,
     * because its final XOR reads all three.
     */
    static void initKeys() {
        keyChar = '\ubefe';
        keyLong = 4073394524820441097L;
        keyC = 2000469758;
    }

    /**
     * Returns the string fixed during class loading. Each call also advances `lastStep` and
     * `nextStep`.
     */
    public static String getDecodedName() {
        int counter = lastStep + 63;
        int next = counter % 128;
        nextStep = next;
        if ((counter % 2 == 0 ? 18 : 53) == 53) {
            String name = decodedName;
            next += 41;
            lastStep = next % 128;
            int parity = next % 2;
            return name;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Widens each byte to a char in the range 0 to 255. Example: byte -1 becomes `(char) 255`
     * rather than a negative value.
     */
    private static char[] toChars(byte[] bytes) {
        int counter = nextStep + 55;
        int next = lastStep = counter % 128;
        int parity = counter % 2;
        int length = bytes.length;
        char[] chars = new char[length];
        int after = next + 1;
        nextStep = after % 128;
        int afterParity = after % 2;
        for (int index = 0; (index != length ? 0 : 1) != 1; index++) {
            // The `& 0xff` mask stops sign extension, so byte -128 maps to 128.
            chars[index] = (char) (bytes[index] & 0xff);
        }
        return chars;
    }

    /**
     * Builds a String whose chars equal the unsigned byte values, with no charset involved.
     */
    public static String decodeBytes(byte[] bytes) {
        String decoded = new String(toChars(bytes));
        int counter = lastStep + 61;
        nextStep = counter % 128;
        if ((counter % 2 == 0 ? 86 : 35) != 35) {
            try {
                int trap = 3 / 0;
                return decoded;
            } catch (Throwable e) {
                throw e;
            }
        }
        return decoded;
    }

    public static byte[] toBytes(String text) {
        int counter = nextStep + 123;
        lastStep = counter % 128;
        int parity = counter % 2;
        int length = text.length();
        byte[] bytes = new byte[length];
        int next = lastStep + 23;
        nextStep = next % 128;
        int nextParity = next % 2;
        for (int index = 0; (index != length ? 45 : 62) == 45; index++) {
            // Output length equals `text.length()`, so an empty string gives an empty array.
            bytes[index] = (byte) text.charAt(index);
        }
        return bytes;
    }

    /**
     * Maps ASCII 'A' to 'Z' onto 'a' to 'z' and leaves every other char unchanged. Example: "AbC"
     * becomes "abc", because 'A' (65) turns into 65 - 65 + 97 = 97.
     */
    public static String toLowerAscii(String text) {
        int counter = lastStep + 85;
        nextStep = counter % 128;
        char[] chars;
        int index;
        int changed;
        if ((counter % 2 == 0 ? 44 : 16) != 44) {
            chars = text.toCharArray();
            index = 0;
            changed = 0;
        } else {
            chars = text.toCharArray();
            changed = 1;
            index = 0;
        }
        // Walks every char once. For an empty string the body never runs and the original text is
        // returned.
        while (index != chars.length) {
            int loopCounter = nextStep + 89;
            int loopStep = loopCounter % 128;
            lastStep = loopStep;
            int loopParity = loopCounter % 2;
            int value = chars[index];
            // Only values from 65 to 90 inclusive are changed, so letters outside ASCII keep their
            // case.
            if ((65 <= value ? 86 : 34) != 34 && (90 >= value ? 0 : 1) == 0) {
                int before = loopStep + 113;
                nextStep = before % 128;
                int beforeParity = before % 2;
                value -= 65;
                chars[index] = (char) (value + 97);
                int after = loopStep + 29;
                nextStep = after % 128;
                int afterParity = after % 2;
                changed = 1;
            }
            index++;
            loopStep += 19;
            nextStep = loopStep % 128;
            int stepParity = loopStep % 2;
        }
        // A new String is built only when `changed` is set. Otherwise the original instance is
        // returned.
        if (changed != 0) {
            text = new String(chars);
            int after = nextStep + 119;
            lastStep = after % 128;
            int afterParity = after % 2;
        }
        return text;
    }

    /**
     * Maps lowercase ASCII letters to uppercase by subtracting 97 and adding 65. Example: 'b' (98)
     * becomes 66, which is 'B'. A new String is returned when `changed` is set; otherwise the
     * input instance comes back.
     */
    public static String toUpperAscii(String text) {
        int counter = lastStep + 97;
        nextStep = counter % 128;
        char[] chars;
        int index;
        if ((counter % 2 == 0 ? 1 : 0) != 0) {
            chars = text.toCharArray();
            index = 1;
        } else {
            chars = text.toCharArray();
            index = 0;
        }
        int changed = index;
        while (index != chars.length) {
            int loopCounter = lastStep + 35;
            int loopStep = loopCounter % 128;
            nextStep = loopStep;
            convert: {
                int value;
                if (loopCounter % 2 == 0) {
                    value = chars[index];
                    if (20 > value) {
                        break convert;
                    }
                } else {
                    value = chars[index];
                    if ((97 <= value ? 66 : 75) != 66) {
                        break convert;
                    }
                }
                if ((122 >= value ? 1 : 0) != 0) {
                    value -= 97;
                    chars[index] = (char) (value + 65);
                    changed = 1;
                }
            }
            index++;
            loopStep += 125;
            lastStep = loopStep % 128;
            int stepParity = loopStep % 2;
        }
        // Returns the input instance itself when `changed` is 0.
        return changed != 0 ? new String(chars) : text;
    }

    /**
     * Public entry point. It wraps `bytes` as `args[0]` and goes through `dispatch` to
     * `decodeFromArgs`, so it returns the codec output or throws `IllegalArgumentException`.
     */
    public static String decodeToString(byte[] bytes) {
        return (String) dispatch(new Object[]{bytes}, 2132538556, -2132538556,
                (int) System.currentTimeMillis());
    }

    /**
     * Builds a method name of `1 - size * 2` bytes. The first byte is `start + 66`, and each later
     * byte is the previous one minus the next `keyBytes` entry, starting at index `4 - base * 2`.
     */
    private static void buildKeyString(int start, byte base, byte size, Object[] out) {
        int value = start + 66;
        byte[] source = keyBytes;
        // Example: `base` 0 starts the table walk at index 4, and `base` 1 starts it at index 2.
        int sourceIndex = 4 - base * 2;
        // With `size` 0 the length is 1, and with `size` -1 it is 3. A positive `size` would make
        // the length negative and the array allocation would throw.
        int length = 1 - size * 2;
        byte[] result = new byte[length];
        int index;
        // `keyBytes` is set to a non-null array during class loading, so the later branch runs and
        // the first byte stays `start + 66`.
        if (source == null) {
            value += -length;
            sourceIndex++;
            index = 0;
        } else {
            index = 0;
        }
        // Each step writes one byte. Reading `keyBytes` happens only after the first byte, so a
        // one-byte name never touches the table.
        while (true) {
            int next = index + 1;
            result[index] = (byte) value;
            if (next == length) {
                // Uses `String(byte[], int)` with a high byte of 0, so each byte maps to char `b &
                // 0xff`.
                out[0] = new String(result, 0);
                return;
            }
            value += -source[sourceIndex];
            sourceIndex++;
            index = next;
        }
    }

    /**
     * Must run before anything calls `buildKeyString`; the static initializer calls it first of
     * all.
     */
    static void initTables() {
        keyBytes = new byte[]{};
        keyIndex = 239;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

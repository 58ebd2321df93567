/*
 * Defines three fixed parameter sets, TABLE_16, TABLE_24 and TABLE_32, whose keyLength matches the
 * suffix. Each pairs a source string produced at class load with its numbers and with a
 * KeySchedule built from the same numbers. The static initializer first fills the seed bytes and
 * decoder settings, then runs each source through decodeString, which maps input values through a
 * character table and subtracts a reflectively computed shift. Reflected methods are looked up
 * once, kept in ReflectionCache.methods under fixed integer keys, and named by strings that
 * decodeBytes builds from seedBytes.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringTable4 implements ExtendedSource {
    /**
     * decodeBytes reads seedBytes as a run of differences, and decodeString turns the low bits of
     * seedOffset into decodeBytes arguments.
     */
    private static byte[] seedBytes = null;
    private static int seedOffset;
    /**
     * charTable is remapped entry by entry on each decodeString call before use, encodedShift is
     * turned into the amount subtracted from each looked-up char, and the two flags choose which
     * input decodeString reads.
     */
    private static char[] charTable;
    private static int encodedShift;
    private static boolean decodeFromBytes;
    private static boolean decodeFromString;
    /**
     * Counters kept modulo 128: decodeString writes (decodeSeed + k) % 128 into decodeState for
     * several k and, on the byte path, (decodeState + 1) % 128 into decodeSeed; the parity of
     * decodeSeed picks the start index and the branch of the table remap.
     */
    private static int decodeState;
    private static int decodeSeed;
    /**
     * Only the final step of the static initializer reads these.
     */
    private static int staticSeed;
    private static int staticState;
    public static final StringTable4 TABLE_16;
    public static final StringTable4 TABLE_24;
    public static final StringTable4 TABLE_32;

    private final String source;
    private int seed;
    private int factor;
    private int span;
    private int keyLength;
    private int shift;
    private int start;
    private int end;
    private int limit;
    private int[] rotationTable;
    private int rounds;
    private int mask;
    private int depth;
    /**
     * Built once in the constructor from exactly the values stored in the fields above.
     */
    private KeySchedule schedule;

    static {
        seedOffset = 0;
        // Both init calls must come before the first decodeString, which reads seedBytes,
        // seedOffset, charTable, encodedShift and both flags.
        initSeedBytes();
        decodeState = 0;
        int one = 1;
        decodeSeed = 1;
        staticSeed = 0;
        staticState = 1;
        initDecoder();
        int shift16 = TextUtils.indexOf("", "", 0, 0) + 127;
        Object[] decoded16 = new Object[1];
        // encodedText and rotationTable are null here, and initDecoder has set decodeFromBytes, so
        // the key-bytes path produces the result.
        decodeString(null, "", null, shift16, decoded16);
        // Arguments follow the constructor order: seed 17669, factor 46, span 384, keyLength 16,
        // rounds 31, shift 15, start 66, end 75, limit 75, mask 16767881, depth 4, and an empty
        // rotationTable.
        TABLE_16 = new StringTable4(((String) decoded16[0]).intern(), 17669, 46, 384, 16, 31, 15, 66, 75, 75, 16767881, 4, new int[]{});
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216 as an int, so shift24 is
        // 127.
        int shift24 = -16777089 - Color.rgb(0, 0, 0);
        Object[] decoded24 = new Object[1];
        decodeString(null, "", null, shift24, decoded24);
        TABLE_24 = new StringTable4(((String) decoded24[0]).intern(), 35851, 56, 640, 24, 33, 16, 100, 114, 114, 16742417, 5, new int[]{});
        // resolveOpacity returns its first argument when both are equal, so shift32 is 0 + 127 =
        // 127.
        int shift32 = Drawable.resolveOpacity(0, 0) + 127;
        Object[] decoded32 = new Object[1];
        decodeString(null, "", null, shift32, decoded32);
        TABLE_32 = new StringTable4(((String) decoded32[0]).intern(), 57637, 90, 640, 32, 59, 29, 131, 149, 149, 16772367, 5, new int[]{});
        // With staticSeed 0, next is 107, which is odd, so the guarded block is skipped and
        // staticState ends at 107.
        int next = staticSeed + 107;
        staticState = next % 128;
        if ((next % 2 != 0 ? 0 : one) != 0) {
            try {
                int trap = 66 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Decodes one of the three inputs (bytes of key, rotationTable or encodedText) through the character table into dest[0].
    private static void decodeString(String encodedText, String key, int[] rotationTable, int shift, Object[] dest) {
        try {
            // A null key or encodedText stays null rather than becoming an empty array; each path
            // below reads only its own input.
            byte[] keyBytes = (byte[]) (key != null ? key.getBytes("") : key);
            char[] chars = (char[]) (encodedText != null ? encodedText.toCharArray() : encodedText);
            // The cursor carries the index and length shared between the output loops and the
            // reflected step method.
            DecodeCursor cursor = new DecodeCursor();
            char[] table = StringTable4.charTable;
            Throwable failure;
            // Any reflective failure breaks out of this labeled block with failure set, and the
            // code after the block rethrows it.
            decode: {
                if (table != null) {
                    // next is odd when decodeSeed is even, and then remapping starts at entry 1,
                    // leaving entry 0 at the char default.
                    int next = decodeSeed + 5;
                    decodeState = next % 128;
                    int length;
                    char[] decodedTable;
                    int index;
                    if (next % 2 != 0) {
                        length = table.length;
                        decodedTable = new char[length];
                        index = 1;
                    } else {
                        length = table.length;
                        decodedTable = new char[length];
                        index = 0;
                    }
                    while (index < length) {
                        // decodeSeed does not change inside this loop, so every entry takes the
                        // same branch: the first block when step is odd, the code after it when
                        // step is even.
                        int step = decodeSeed + 81;
                        decodeState = step % 128;
                        if ((step % 2 != 0 ? 0 : 1) != 1) {
                            char encoded = table[index];
                            char decodedChar;
                            try {
                                Object[] args = {(int) encoded};
                                Map methods = ReflectionCache.methods;
                                // The int-to-char mapping method is resolved by reflection on
                                // first use and cached under 437526885, so later entries and later
                                // calls reuse it.
                                Object method = methods.get(437526885);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 51,
                                            (char) ((ViewConfiguration.getTouchSlop() >> 8) + 15254),
                                            KeyEvent.keyCodeFromString("") + 424);
                                    byte low = (byte) 0;
                                    byte high = (byte) low;
                                    Object[] name = new Object[1];
                                    decodeBytes(low, high, (byte) high, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    methods.put(437526885, method);
                                }
                                // The method is invoked statically with a null receiver, and the
                                // returned Character is unboxed into the remapped entry.
                                decodedChar = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                            decodedTable[index] = decodedChar;
                            index <<= 0;
                            continue;
                        }
                        char encoded = table[index];
                        char decodedChar;
                        try {
                            Object[] args = {(int) encoded};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(437526885);
                            // Same lookup as the other branch, with class arguments taken from
                            // different platform calls; both branches share one cache key, so
                            // whichever runs first fills it.
                            if (method == null) {
                                int classId = (ViewConfiguration.getTapTimeout() >> 16) + 51;
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class owner = (Class) ReflectionCache.loadClass(classId,
                                        (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                        + 15253),
                                        (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 425);
                                byte low = (byte) 0;
                                byte high = (byte) low;
                                Object[] name = new Object[1];
                                decodeBytes(low, high, (byte) high, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methods.put(437526885, method);
                            }
                            decodedChar = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                        decodedTable[index] = decodedChar;
                        index++;
                    }
                    // Only the local table is replaced; the static charTable stays as it was, so
                    // the remap is repeated on every call.
                    table = decodedTable;
                }
                int encodedShift = StringTable4.encodedShift;
                int shiftValue;
                try {
                    // encodedShift goes through a reflected int-to-int method cached under
                    // -1505531103, and the result is subtracted from every char looked up below.
                    Object[] args = {encodedShift};
                    Map methods = ReflectionCache.methods;
                    Object method = methods.get(-1505531103);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout() >> 16) + 42,
                                (char) View.MeasureSpec.makeMeasureSpec(0, 0),
                                (ViewConfiguration.getJumpTapTimeout() >> 16) + 1152);
                        // With seedOffset 179 (0xB3), low is 3 and high is 0.
                        byte low = (byte) (seedOffset & 0xf);
                        byte high = (byte) (low - 3);
                        Object[] name = new Object[1];
                        decodeBytes(low, high, (byte) high, name);
                        method = owner.getMethod((String) name[0], int.class);
                        methods.put(-1505531103, method);
                    }
                    shiftValue = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break decode;
                }
                // Exactly one input is read: key bytes when decodeFromBytes is set, else
                // rotationTable when decodeFromString is clear, else encodedText; each path
                // returns as soon as its output is full.
                if (decodeFromBytes) {
                    // The chained assignment sets cursor.length and sizes the output in one step.
                    char[] decoded = new char[cursor.length = keyBytes.length];
                    cursor.index = 0;
                    while (true) {
                        int position = cursor.index;
                        int remaining = cursor.length;
                        if (position >= remaining) {
                            dest[0] = new String(decoded);
                            return;
                        }
                        int next = decodeState + 1;
                        decodeSeed = next % 128;
                        int parity = next % 2;
                        remaining--;
                        // Output is filled from the end of the input: with length 3, position 0
                        // reads keyBytes[2], position 1 reads keyBytes[1] and position 2 reads
                        // keyBytes[0]; each value plus shift indexes the table, and shiftValue is
                        // subtracted from the char found.
                        decoded[position] = (char) (table[keyBytes[remaining - position] + shift] - shiftValue);
                        // This loop has no increment of its own, so it ends only when the
                        // reflected method, given the cursor as both arguments, moves cursor.index
                        // up to cursor.length.
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1644889849);
                            if (method == null) {
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                int classId = 34 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
                                char classKey = (char) (ImageFormat.getBitsPerPixel(0) + 60901);
                                float complexToFloat = TypedValue.complexToFloat(0);
                                Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                        1228 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                                // seedOffset & 5 is 1 for 179, so high is 0.
                                byte low = (byte) (seedOffset & 5);
                                byte high = (byte) (low - 1);
                                Object[] name = new Object[1];
                                decodeBytes(low, high, (byte) high, name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                    }
                }
                if ((decodeFromString ? 0 : 1) != 0) {
                    // This path subtracts shift instead of adding it and advances position itself,
                    // writing it into cursor.index on each pass, so it needs no reflected step.
                    char[] decoded = new char[cursor.length = rotationTable.length];
                    int position = 0;
                    while (true) {
                        cursor.index = position;
                        position = cursor.index;
                        int remaining = cursor.length;
                        if ((position < remaining ? 0 : 1) != 0) {
                            dest[0] = new String(decoded);
                            return;
                        }
                        remaining--;
                        decoded[position] = (char) (table[rotationTable[remaining - position] - shift] - shiftValue);
                        position++;
                    }
                }
                // Reached only when decodeFromString is set; this counter update does not change
                // which chars are produced.
                int next = decodeSeed + 49;
                decodeState = next % 128;
                int parity = next % 2;
                char[] decoded = new char[cursor.length = chars.length];
                cursor.index = 0;
                while (true) {
                    int position = cursor.index;
                    int remaining = cursor.length;
                    if ((position < remaining ? 1 : 0) != 1) {
                        dest[0] = new String(decoded);
                        return;
                    }
                    remaining--;
                    // Same reversed walk as the byte path, over the chars of encodedText and with
                    // shift subtracted.
                    decoded[position] = (char) (table[chars[remaining - position] - shift] - shiftValue);
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Map methods = ReflectionCache.methods;
                        Object method = methods.get(1644889849);
                        if (method == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            long zoomControlsTimeout1 = ViewConfiguration.getZoomControlsTimeout();
                            Class owner = (Class) ReflectionCache.loadClass(34
                                    - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                    (char) ((zoomControlsTimeout1 < 0L ? -1 : zoomControlsTimeout1 == 0L ? 0 : 1)
                                    + 60899), 1228 - ExpandableListView.getPackedPositionType(0L));
                            byte low = (byte) (seedOffset & 5);
                            byte high = (byte) (low - 1);
                            Object[] name = new Object[1];
                            decodeBytes(low, high, (byte) high, name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(1644889849, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        failure = t;
                        break;
                    }
                }
            }
            // InvocationTargetException carries the exception thrown by the invoked method as its
            // cause, so the cause is thrown in preference to the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Everything thrown in the try block, including the two throws above, is caught here
            // and passed on unchanged through rethrow.
            throw rethrow(undeclared);
        }
    }

    /**
     * While both flags stay true, decodeString takes the key-bytes path; this also installs the
     * shift input and the character table that decodeString reads.
     */
    static void initDecoder() {
        decodeFromString = true;
        decodeFromBytes = true;
        encodedShift = 1517327182;
        charTable = new char[]{};
    }

    /**
     * Stores every parameter unchanged and builds the KeySchedule from the same values in the same
     * order, so the schedule is derived from exactly these fields.
     */
    private StringTable4(String source, int seed, int factor, int span, int keyLength, int rounds, int shift, int start,
            int end, int limit, int mask, int depth, int[] rotationTable) {
        this.source = source;
        this.seed = seed;
        this.factor = factor;
        this.span = span;
        this.keyLength = keyLength;
        this.shift = shift;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.rotationTable = rotationTable;
        this.rounds = rounds;
        this.mask = mask;
        this.depth = depth;
        this.schedule = new KeySchedule(seed, factor, span, keyLength, rounds, shift, start, end, limit, mask, depth,
                rotationTable);
    }

    // Builds a string from the seed bytes into dest[0].
    private static void decodeBytes(short base, short halfLength, int start, Object[] dest) {
        // Callers pass bytes, widened here to short and int; the first output byte is base + 103,
        // and each later byte is the previous one minus the next seed byte.
        int value = base + 103;
        // position is incremented before each read, so seed bytes are read from index 4 - 2 *
        // start upward.
        int position = 3 - start * 2;
        // length is always odd: halfLength 0 gives 1 byte and halfLength 2 gives 5, and a
        // single-byte result reads no seed byte.
        int length = halfLength * 2 + 1;
        byte[] source = seedBytes;
        byte[] out = new byte[length];
        int index;
        if (source == null) {
            // With seedBytes null the start value becomes position - length instead, so start 0
            // and halfLength 0 give 3 - 1 = 2.
            value = -length + position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            int next = index + 1;
            out[index] = (byte) value;
            if (next == length) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to the char
                // with that low byte, so byte -1 becomes U+00FF.
                dest[0] = new String(out, 0);
                return;
            }
            byte delta = source[position];
            index = next;
            value = -delta + value;
        }
    }

    /**
     * Resets seedBytes and sets seedOffset to 179, whose low bits decodeString passes on as
     * decodeBytes arguments.
     */
    static void initSeedBytes() {
        seedBytes = new byte[]{};
        seedOffset = 179;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause, and the RuntimeException return type lets callers write throw rethrow(...) so the
     * statement ends that code path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Defines six StringDecoder16 constants, each pairing an interned string with twelve int codes,
 * all built once in the static initializer. The initializer first fills the byte table and the
 * cache key. Then, for each constant, it derives a rotation, an offset and a length from platform
 * calls and runs decode. decode maps each input character through methods found by reflection and
 * cached in ReflectionCache.methods, then optionally rotates and reverses the result. decodeBytes
 * supplies the reflective method names from the byte table. value() returns codeJ while stepping
 * static counters whose parity keeps it on its returning branch.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoder16 implements ExtendedSource
{
    /**
     * These field initializers run before the static block in textual order, so initTables at the
     * start of that block replaces both values.
     */
    private static byte[] tableBytes = null;
    private static int seed = 0;

    // Control-flow counters used by the decoder and by value().
    private static int decodeCounter;
    private static int decodeNext;
    private static int valueCounter;
    private static int valueNext;

    final private String keyText;
    final private int codeA;
    final private int codeB;
    final private int codeC;
    final private int codeD;
    final private int codeE;
    final private int codeF;
    final private int codeG;
    final private int codeH;
    final private int codeI;
    final private int codeJ;
    final private int codeK;
    final private int codeL;

    /**
     * Passed as the second argument of each per-character reflective call in decode, so
     * initCacheKey must run before the first decode.
     */
    private static int cacheKey;
    static {
        // Must run first because decodeBytes reads tableBytes when decode resolves a method name.
        initTables();
        decodeCounter = 0;
        decodeNext = 1;
        valueCounter = 0;
        valueNext = 1;
        initCacheKey();

        Object[] key;
        int rot;
        int offset;
        int length;
        long clock;

        // Each input below comes from a platform call on fixed arguments, or from the sign of a
        // clock reading mapped to -1, 0 or 1, then shifted by a constant. decode writes its string
        // into key[0].
        rot = ExpandableListView.getPackedPositionChild(0L) + 10;
        offset = (ViewConfiguration.getScrollBarSize() >> 8) + 193;
        clock = ViewConfiguration.getZoomControlsTimeout();
        length = (clock < 0L ? -1 : (clock == 0L ? 0 : 1)) + 9;
        key = new Object[1];
        decode(rot, offset, false, "", length, key);
        // The string is interned and the twelve ints fill codeA through codeL in order. Each later
        // constant repeats this pattern with its own rotation, offset, reverse flag and length.
        KEY_ALPHA = new StringDecoder16(((String) key[0]).intern(), 653, 4621, 252, 289, 2175, 113, 2031, 290, 865, 897, 1125, 16);

        rot = TextUtils.lastIndexOf("", '0') + 3;
        clock = SystemClock.elapsedRealtimeNanos();
        offset = (clock < 0L ? -1 : (clock == 0L ? 0 : 1)) + 192;
        length = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 10;
        key = new Object[1];
        decode(rot, offset, true, "", length, key);
        KEY_BETA = new StringDecoder16(((String) key[0]).intern(), 761, 4591, 250, 292, 2156, 114, 2007, 287, 1007, 1039, 1294, 16);

        clock = SystemClock.elapsedRealtimeNanos();
        rot = clock < 0L ? -1 : (clock == 0L ? 0 : 1);
        offset = 194 - KeyEvent.keyCodeFromString("");
        length = View.resolveSize(0, 0) + 10;
        key = new Object[1];
        decode(rot, offset, true, "", length, key);
        KEY_GAMMA = new StringDecoder16(((String) key[0]).intern(), 857, 5167, 281, 329, 2433, 101, 2265, 324, 1152, 1184, 1463, 16);

        rot = View.combineMeasuredStates(0, 0) + 3;
        offset = 194 - View.combineMeasuredStates(0, 0);
        length = 9 - android.os.Process.getGidForName("");
        key = new Object[1];
        decode(rot, offset, true, "", length, key);
        KEY_DELTA = new StringDecoder16(((String) key[0]).intern(), 953, 6343, 345, 404, 2997, 82, 2798, 400, 1317, 1349, 1652, 24);

        rot = 1 - (ViewConfiguration.getTapTimeout() >> 16);
        offset = 187 - ImageFormat.getBitsPerPixel(0);
        clock = android.os.Process.getElapsedCpuTime();
        length = (clock < 0L ? -1 : (clock == 0L ? 0 : 1)) + 10;
        key = new Object[1];
        decode(rot, offset, true, "", length, key);
        KEY_EPSILON = new StringDecoder16(((String) key[0]).intern(), 1013, 7177, 392, 450, 3367, 73, 3143, 449, 1423, 1455, 1773, 24);

        clock = SystemClock.elapsedRealtime();
        rot = 12 - (clock < 0L ? -1 : (clock == 0L ? 0 : 1));
        offset = Color.blue(0) + 189;
        length = (ViewConfiguration.getScrollBarSize() >> 8) + 11;
        key = new Object[1];
        decode(rot, offset, false, "", length, key);
        KEY_ZETA = new StringDecoder16(((String) key[0]).intern(), 1277, 7879, 429, 502, 3724, 66, 3469, 496, 1815, 1847, 2231, 32);

        // Only valueNext changes here; valueCounter stays 0 for the first value() call.
        int step = valueCounter + 11;
        valueNext = step % 128;
        int parity = step % 2;
    }

    // Rebuilds an obfuscated string of the given length and stores it in str[0].
    private static void decode(int rot, int offset, boolean reverse, String in, int length, Object[] str) {
        // Every failure, including a cause unwrapped from a reflective call, ends in rethrow, so
        // checked exceptions leave this method undeclared.
        try {
            int step = decodeCounter + 59;
            decodeNext = step % 128;
            // decodeCounter starts at 0, and each later write sets it to an odd decodeNext plus 25
            // or 47. It therefore stays even, step stays odd, and this branch is always taken: 0 +
            // 59 gives 59.
            if (step % 2 != 0) {
                char[] tempEncoded = (in != null ? 0: 1) != 0 ? null : in.toCharArray();
                final DecodeCursor cursor = new DecodeCursor();
                char[] encoded = new char[length];

                cursor.index = 0;
                int step1 = decodeNext + 25;
                decodeCounter = step1 % 128;
                int parity = step1 % 2;

                // The loop has no increment of its own. cursor.index moves only through the second
                // reflective call below, so that call must advance it or the loop does not end.
                while(cursor.index < length) {
                    int step2 = decodeNext + 47;
                    decodeCounter = step2 % 128;
                    int parity2 = step2 % 2;

                    final int n = cursor.index;

                    // Stores offset plus the input character as a first value, and records the raw
                    // input character in cursor.current.
                    char shifted = encoded[n] = (char) (offset + (cursor.current = tempEncoded[n]));
                    Map methods;
                    char transformed;
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = cacheKey;
                        callArgs[0] = (int) shifted;
                        methods = ReflectionCache.methods;
                        // The Method is resolved once and cached under a fixed key in the shared
                        // ReflectionCache.methods map; later characters and later decode calls
                        // reuse it.
                        Object method = methods.get(-1852852329);
                        if (method == null) {
                            Class<?> type = (Class<?>) ReflectionCache.loadClass(44 - View.combineMeasuredStates(0, 0),
                                    (char) (46746 - Color.alpha(0)), View.MeasureSpec.getSize(0) + 725);
                            byte one = (byte) 1;
                            byte zero = (byte) (one - 1);
                            Object[] name = new Object[1];
                            decodeBytes(one, zero, zero, name);
                            // The method is looked up as static with two int parameters, and its
                            // result, cast to Character, replaces the shifted value at n.
                            method = type.getMethod((String) name[0], int.class, int.class);
                            methods.put(-1852852329, method);
                        }
                        transformed = (Character) ((Method) method).invoke(null, callArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw cause != null ? cause : e;
                    }
                    encoded[n] = transformed;

                    // Advances the cursor.
                    try {
                        Object[] callArgs = new Object[2];
                        // Both arguments are the same cursor. methods still holds the map read in
                        // the block above, because it is declared outside both try blocks.
                        callArgs[1] = cursor;
                        callArgs[0] = cursor;
                        Object method = methods.get(1146700402);
                        if (method == null) {
                            Class<?> type = (Class<?>) ReflectionCache.loadClass(View.getDefaultSize(0, 0) + 40,
                                    (char) TextUtils.indexOf("", "", 0), 475 - KeyEvent.getDeadChar(0, 0));
                            byte zero = (byte) 0;
                            Object[] name = new Object[1];
                            decodeBytes(zero, zero, zero, name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(1146700402, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw cause != null ? cause : e;
                    }
                }

                // A positive rot rotates left: with length 10 and rot 3, characters 3 to 9 move to
                // 0 to 6 and characters 0 to 2 move to 7 to 9. rot must not exceed length, or the
                // second arraycopy gets a negative position.
                if(rot>0) {
                    cursor.shift = rot; char[] temp = new char[length];

                    System.arraycopy(encoded, 0, temp, 0, length);
                    System.arraycopy(temp, 0, encoded, length - cursor.shift, cursor.shift);
                    System.arraycopy(temp, cursor.shift, encoded, 0, length - cursor.shift);
                }

                // Reversal runs after rotation, so the result is the rotated text read backwards,
                // and the index again advances only through the cached call.
                if ((reverse ? 1: 0) == 1) {
                    char[] temp = new char[length];

                    // Resets the index, which the first loop left at length.
                    cursor.index = 0;

                    while(cursor.index < length) {
                        temp[cursor.index] = encoded[length - cursor.index - 1];
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = cursor;
                            callArgs[0] = cursor;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1146700402);
                            if (method == null) {
                                Class<?> type = (Class<?>) ReflectionCache.loadClass(39 - ExpandableListView.getPackedPositionChild(0L),
                                        (char) (ViewConfiguration.getKeyRepeatDelay() >> 16), Color.green(0) + 475);
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeBytes(zero, zero, zero, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1146700402, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            throw cause != null ? cause : e;
                        }
                    }

                    encoded=temp;
                }

                str[0] = new String(encoded);
                return;
            }
            throw new NullPointerException();
        } catch (Throwable thrown) {
            // rethrow throws the caught throwable itself, so this outer throw only gives the catch
            // block a terminating statement.
            throw rethrow(thrown);
        }
    }

    static void initCacheKey() {
        cacheKey = -952213079;
    }

    public final int value()
    {
        // After the initializer sets valueCounter to 0, it changes only here, to an odd step mod
        // 128 plus 27, so it stays even and step stays odd. From 0, step is 81, codeJ is returned
        // and valueCounter becomes 108.
        int step = valueCounter + 81;
        int next = step % 128;
        valueNext = next;

        if ((step % 2 == 0 ? 3 : 12) == 12) {
            int r = codeJ;

            next += 27;
            valueCounter = next % 128;
            int parity = next % 2;
            return r;
        }

        throw new NullPointerException();
    }


    private StringDecoder16(
            String n,
            int a, int b, int c, int d, int e, int f,
            int g, int h, int i, int j, int k, int l
    )
    {
        // The constructor is private, so the six constants built in the static block are the only
        // instances this class creates.
        keyText = n;
        codeA = a;
        codeB = b;
        codeC = c;
        codeD = d;
        codeE = e;
        codeF = f;
        codeG = g;
        codeH = h;
        codeI = i;
        codeJ = j;
        codeK = k;
        codeL = l;
    }

    public static final StringDecoder16 KEY_ALPHA;
    public static final StringDecoder16 KEY_BETA;
    public static final StringDecoder16 KEY_GAMMA;
    public static final StringDecoder16 KEY_DELTA;
    public static final StringDecoder16 KEY_EPSILON;
    public static final StringDecoder16 KEY_ZETA;

    // Builds a short name from the byte table and stores it in str[0].
    private static void decodeBytes(byte base, int count, int start, Object[] str){
        byte[] b = StringDecoder16.tableBytes;
        // The first byte is 109 - base, and each following byte adds the next table entry to a
        // running value, so the entries act as differences between neighbouring bytes.
        int value = 109 - base;
        // The result holds 1 + 4 * count bytes. A count of 0 gives one byte and reads no table
        // entry.
        byte[] bb = new byte[1 + (count * 4)];

        int last = bb.length - 1;
        int i = 0;
        // pos is incremented before each read, so the entries used run from index 4 - 2 * start to
        // 3 - 2 * start + last, and the table must reach that far.
        int pos = 3 - (start * 2);
        if(b == null) {
            value += last;
        }
        while(true){
            bb[i] = (byte) value;
            if (i == last) {
                break;
            }
            pos++;
            i++;
            value += b[pos];
        }
        // The String(byte[], int) constructor with high byte 0 maps each byte to the char with its
        // unsigned value, 0 to 255.
        str[0] = new String(bb, 0);
    }

    static void initTables() {
        byte[] b = new byte[]{};
        // Replaces the null default before decode first runs, so decodeBytes always sees a
        // non-null table.
        StringDecoder16.tableBytes = b;
        StringDecoder16.seed = 28;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

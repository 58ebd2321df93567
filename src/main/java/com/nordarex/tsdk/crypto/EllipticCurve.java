/*
 * Defines a curve subclass whose coefficients and order come from three runtime string decodes in
 * the constructor, each passed through HexCodec2.decode and read as an unsigned BigInteger.
 * decodeString runs a pairwise substitution over a character table, looks up its helper methods by
 * reflection through ClassResolver.methodCache, names them with decodeName, and then XORs each
 * output character. The static initializer has to run initStatics and initKeys before any decode,
 * because decodeString and decodeName read keyChars, seedChar and keyBytes. The overridden curve
 * methods build points and field elements and step the shared counters seqA and seqB, whose parity
 * chooses some branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class EllipticCurve extends Context2.Curve {
    /**
     * Field initializers run right after the superclass constructor returns, so this shared node
     * exists before the constructor body assigns coefficientA and coefficientB.
     */
    private ExprNode node = new ExprNode(this, null, null);
    /**
     * Read by decodeName, and by decodeString when it builds one method name; initStatics sets it
     * before any decode can run.
     */
    private static byte[] keyBytes = null;
    private static int keyLength;
    /**
     * Passed through the same reflected char transform as the table, which turns it into the table
     * width used for row and column indexing.
     */
    private static char seedChar;
    /**
     * Row-major substitution table: the entry at row r and column c is at index r * width + c.
     */
    private static char[] keyChars;
    /**
     * stateA and stateB are stepped modulo 128 inside decodeString, so they always stay between 0
     * and 127.
     */
    private static int stateA;
    private static int stateB;
    /**
     * seqA and seqB are stepped modulo 128 by the curve methods, and their parity picks the branch
     * in dispatch and in several overrides.
     */
    private static int seqA;
    private static int seqB;

    static {
        // Must come first, because initKeys and the element construction below may lead to decodes
        // that read keyBytes.
        initStatics();
        stateA = 0;
        stateB = 1;
        seqA = 0;
        seqB = 1;
        initKeys();
        new BinaryFieldElement(StateCodes.STATE_1);
        // Leaves seqB at 61 after class loading, since seqA is 0 at this point.
        seqB = (seqA + 61) % 128;
    }

    // Decodes an obfuscated string into result[0].
    private static void decodeString(String input, int count, byte shift, Object[] result) {
        try {
            char[] cs = input != null ? input.toCharArray() : null;
            UiMessageCallbackKtWhenMappings mappings = new UiMessageCallbackKtWhenMappings();
            // Works on a transformed copy, so the static keyChars array itself is never rewritten.
            char[] table = keyChars;
            try {
                if (table != null) {
                    int length = table.length;
                    char[] cs2 = new char[length];
                    for (int i = 0; i < length; i++) {
                        Object[] args = {(int) table[i]};
                        Map cache = ClassResolver.methodCache;
                        // The resolved Method is stored under this int key, so reflection resolves
                        // it only on the first call and later calls reuse it.
                        Object method = cache.get(-2089971396);
                        if (method == null) {
                            // View.MeasureSpec.getMode(0) and Color.green(0) both return 0, so the
                            // resolver arguments are fixed.
                            Class type = (Class) ClassResolver.resolveClass(View.MeasureSpec.getMode(0) + 38,
                                    (char) (View.MeasureSpec.getSize(0) + 58892), Color.green(0) + 2037);
                            Object[] name = new Object[1];
                            decodeName((byte) 0, (byte) 0, (byte) 0, name);
                            method = type.getMethod((String) name[0], int.class);
                            cache.put(-2089971396, method);
                        }
                        cs2[i] = (Character) ((Method) method).invoke(null, args);
                    }
                    table = cs2;
                }
                Object[] seedArgs = {(int) seedChar};
                Map cache = ClassResolver.methodCache;
                Object method = cache.get(-2089971396);
                if (method == null) {
                    // getPackedPositionGroup(0L) is 0 and TextUtils.indexOf on an empty string is
                    // -1, so this asks for the same class and uses the same cache key as the table
                    // loop above.
                    Class type = (Class) ClassResolver.resolveClass(ExpandableListView.getPackedPositionGroup(0L) + 38,
                            (char) (TextUtils.indexOf("", '0', 0, 0) + 58893),
                            (ViewConfiguration.getPressedStateDuration() >> 16) + 2037);
                    Object[] name = new Object[1];
                    decodeName((byte) 0, (byte) 0, (byte) 0, name);
                    method = type.getMethod((String) name[0], int.class);
                    cache.put(-2089971396, method);
                }
                char width = (Character) ((Method) method).invoke(null, seedArgs);
                char[] cs3 = new char[count];
                int limit;
                // Characters are handled in pairs; with an odd count the last one is left unpaired
                // and just has the shift subtracted, for example count 5 gives limit 4 and fills
                // index 4 here.
                if (count % 2 == 0) {
                    limit = count;
                } else {
                    limit = count - 1;
                    cs3[limit] = (char) (cs[limit] - shift);
                }
                if (limit > 1) {
                    stateB = (stateA + 97) % 128;
                    mappings.position = 0;
                    while (mappings.position < limit) {
                        int position = mappings.position;
                        stateA = (stateB + 85) % 128;
                        char c1 = cs[position];
                        mappings.firstChar = c1;
                        char c = cs[position + 1];
                        mappings.secondChar = c;
                        // A pair of equal characters skips the table and gets the plain shift on
                        // both halves.
                        if (c1 == c) {
                            cs3[position] = (char) (c1 - shift);
                            cs3[position + 1] = (char) (c - shift);
                        } else {
                            Object[] pairArgs = {mappings, mappings, (int) width, mappings, mappings, (int) width,
                                    mappings, mappings, (int) width, mappings, mappings, (int) width, mappings};
                            Map pairCache = ClassResolver.methodCache;
                            Object pairMethod = pairCache.get(-2029485309);
                            if (pairMethod == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                Class type = (Class) ClassResolver.resolveClass(
                                        48 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                        (char) (TextUtils.lastIndexOf("", '0') + 1),
                                        2728 - (ViewConfiguration.getScrollBarSize() >> 8));
                                Object[] name = new Object[1];
                                decodeName((byte) 0, (byte) 1, (byte) 0, name);
                                pairMethod = type.getMethod((String) name[0], Object.class, Object.class, int.class,
                                        Object.class, Object.class, int.class, Object.class, Object.class, int.class,
                                        Object.class, Object.class, int.class, Object.class);
                                pairCache.put(-2029485309, pairMethod);
                            }
                            // After this call the code reads the row and column fields from
                            // mappings, and the returned int is compared with secondColumn to
                            // choose among three cases.
                            int pairResult = (Integer) ((Method) pairMethod).invoke(null, pairArgs);
                            int secondColumn = mappings.secondColumn;
                            if (pairResult != secondColumn) {
                                int firstRow = mappings.firstRow;
                                int secondRow = mappings.secondRow;
                                // Same row: both columns move back one place and wrap around, for
                                // example with width 5 column 0 becomes (0 + 5 - 1) % 5 = 4.
                                if (firstRow == secondRow) {
                                    stateB = (stateA + 79) % 128;
                                    int i7 = mappings.firstColumn = (mappings.firstColumn + width - 1) % width;
                                    int i8 = mappings.secondColumn = (secondColumn + width - 1) % width;
                                    int p = mappings.position;
                                    cs3[p] = table[firstRow * width + i7];
                                    cs3[p + 1] = table[secondRow * width + i8];
                                } else {
                                    // Different rows and columns: each character takes its own row
                                    // with the other character's column, the corners of the
                                    // rectangle they span.
                                    int i9 = secondRow * width + mappings.firstColumn;
                                    int p = mappings.position;
                                    cs3[p] = table[firstRow * width + secondColumn];
                                    cs3[p + 1] = table[i9];
                                    stateA = (stateB + 107) % 128;
                                }
                            } else {
                                // Equal column case: a second reflected helper supplies the table
                                // index for the first character, while the second character is
                                // looked up directly at its row and column.
                                Object[] columnArgs = {mappings, mappings, (int) width, (int) width, mappings, mappings,
                                        (int) width, (int) width, mappings, (int) width, mappings};
                                Object columnMethod = pairCache.get(1124461150);
                                if (columnMethod == null) {
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    float length = PointF.length(0.0F, 0.0F);
                                    Class type = (Class) ClassResolver.resolveClass(
                                            53 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                            (char) ExpandableListView.getPackedPositionGroup(0L),
                                            1053 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
                                    // The method name for this helper depends on keyBytes entry 3,
                                    // so keyBytes must hold at least four bytes before this branch
                                    // runs.
                                    byte b1 = (byte) -keyBytes[3];
                                    Object[] name = new Object[1];
                                    decodeName((byte) 0, b1, (byte) (b1 - 2), name);
                                    columnMethod = type.getMethod((String) name[0], Object.class, Object.class,
                                            int.class, int.class, Object.class, Object.class, int.class, int.class,
                                            Object.class, int.class, Object.class);
                                    pairCache.put(1124461150, columnMethod);
                                }
                                int index = (Integer) ((Method) columnMethod).invoke(null, columnArgs);
                                int i6 = mappings.secondRow * width + mappings.secondColumn;
                                int p = mappings.position;
                                cs3[p] = table[index];
                                cs3[p + 1] = table[i6];
                            }
                        }
                        mappings.position += 2;
                    }
                }
                // Every output character, paired or not, is XORed with the same fixed constant as
                // the last step.
                for (int i10 = 0; i10 < count; i10++) {
                    cs3[i10] = (char) (cs3[i10] ^ 13722);
                }
                result[0] = new String(cs3);
            } catch (Throwable th) {
                // Reflection wraps exceptions from the invoked method, so the cause is thrown in
                // place of the wrapper when there is one.
                Throwable cause2 = th.getCause();
                if (cause2 != null) {
                    throw cause2;
                }
                throw th;
            }
        } catch (Throwable thrown) {
            // rethrow throws checked exceptions without declaring them, so callers see the
            // original failure.
            throw rethrow(thrown);
        }
    }

    public static Object dispatch(Object[] args, int i, int i2, int i3) {
        EllipticCurve curve = (EllipticCurve) args[0];
        // The result depends only on the parity of seqB + 37; after class loading seqB is 61,
        // which gives 98, an even number, so 163 is returned.
        int counter = seqB;
        seqA = (counter + 37) % 128;
        int i4 = 163;
        if ((counter + 37) % 2 != 0) {
            i4 = 2207;
        }
        seqA = (counter + 83) % 128;
        return Integer.valueOf(i4);
    }

    static void initKeys() {
        seedChar = '\u59cd';
        keyChars = new char[0];
    }

    @Override
    public final KeyPair2 getInfinity() {
        // When seqB + 109 is even, this returns the one node created with this instance instead of
        // a new object.
        int i = seqB + 109;
        seqA = i % 128;
        if (i % 2 == 0) {
            seqB = (seqA + 97) % 128;
            return this.node;
        }
        throw null;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey point, AsnPublicKey point2) {
        // Each call makes a new point holding the two given coordinates.
        ExprNode asf1 = new ExprNode(this, point, point2);
        seqB = (seqA + 11) % 128;
        return asf1;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger integer) {
        // Wraps the integer as a field element; the constructor uses this to turn decoded bytes
        // into coefficients.
        BinaryFieldElement ash1 = new BinaryFieldElement(integer);
        int i = seqA + 3;
        seqB = i % 128;
        if (i % 2 == 0) {
            int i1 = 64 / 0;
        }
        return ash1;
    }

    @Override
    public final int getFieldSize() {
        // Boxes this into the argument array that dispatch expects and unboxes the Integer it
        // returns.
        return ((Integer) dispatch(new Object[]{this}, 139139975, -139139975, System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        int i1 = seqA + 39;
        seqB = i1 % 128;
        if (i1 % 2 != 0) {
            // On this path only coordinate system 6 is accepted, the same value the constructor
            // stores in coordinateSystem.
            if (i != 6) {
                return false;
            }
            int i2 = seqA + 107;
            seqB = i2 % 128;
            if (i2 % 2 != 0) {
                return true;
            }
            int i3 = 23 / 0;
            return true;
        }
        throw null;
    }

    @Override
    public final Context2 cloneCurve() {
        // Builds a fresh instance, so all three constructor decodes run again and no state is
        // shared with this curve except the static fields.
        EllipticCurve curve = new EllipticCurve();
        seqB = (seqA + 93) % 128;
        int i = (seqA + 93) % 2;
        return curve;
    }

    public EllipticCurve() {
        super(163, 3, 6, 7);
        // KeyEvent.getMaxKeyCode() is far below 65536, so the shift yields 0 and 42 characters are
        // decoded.
        int i = 42 - (KeyEvent.getMaxKeyCode() >> 16);
        byte b = (byte) (12 - TextUtils.indexOf("", "", 0, 0));
        Object[] os = new Object[1];
        decodeString("", i, b, os);
        // BigInteger(1, bytes) reads the bytes as an unsigned big-endian magnitude, so the
        // coefficient is never negative.
        byte[] bs = HexCodec2.decode(((String) os[0]).intern());
        coefficientA = fromBigInteger(new BigInteger(1, bs));
        // Linux process ids stay below 2^22, so the shift yields 0 and this decode also asks for
        // 42 characters.
        int i1 = (android.os.Process.myPid() >> 22) + 42;
        byte b1 = (byte) (84 - (ViewConfiguration.getFadingEdgeLength() >> 16));
        Object[] os1 = new Object[1];
        decodeString("", i1, b1, os1);
        byte[] bs1 = HexCodec2.decode(((String) os1[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, bs1));
        int i2 = 42 - TextUtils.getOffsetBefore("", 0);
        byte b2 = (byte) (TextUtils.getCapsMode("", 0, 0) + 5);
        Object[] os2 = new Object[1];
        decodeString("", i2, b2, os2);
        byte[] bs2 = HexCodec2.decode(((String) os2[0]).intern());
        // The order is kept as a plain BigInteger and is not wrapped as a field element like the
        // coefficients.
        order = new BigInteger(1, bs2);
        cofactor = BigInteger.valueOf(2L);
        coordinateSystem = 6;
    }

    // Builds a lookup name from keyBytes into result[0].
    private static void decodeName(int length, int start, int offset, Object[] result) {
        // Each caller passes length 0, so size is 1 and the loop writes one byte and returns on
        // its first pass; in that case only start affects the name and keyBytes is never indexed.
        int value = 116 - start * 2;
        int index = 3 - offset * 3;
        int size = length * 2 + 1;
        byte[] source = keyBytes;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int i = 0;
        if (source == null) {
            value = -last + value;
        }
        while (true) {
            bytes[i] = (byte) value;
            index++;
            if (i == last) {
                // The hibyte constructor with 0 maps each byte to a char from 0 to 255.
                result[0] = new String(bytes, 0);
                return;
            }
            i++;
            // Each later byte is the previous value minus the next keyBytes entry, and reading
            // starts one past the offset-derived index because index is incremented first.
            value = -source[index] + value;
        }
    }

    static void initStatics() {
        keyBytes = new byte[0];
        keyLength = 32;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so any Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}

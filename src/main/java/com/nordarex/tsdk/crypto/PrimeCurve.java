/*
 * Defines an elliptic-curve parameter set over a 283-bit field, extending Context2.Base with
 * coefficient A of 1, a cofactor of 2 and coordinate system 6, while coefficient B and the group
 * order come from strings decoded in the constructor. decodeString turns encoded text into
 * characters by running sixteen two-half rounds per character pair through static methods that are
 * found by reflection and cached in ReflectionCache; Codec.decode then turns that text into bytes
 * for unsigned BigIntegers. Most methods also update the shared static counter pairs. The static
 * initializer must run initTable and initKeys before any decoding, since decodeBytes reads
 * byteTable and decodeString reads key0 to key3.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class PrimeCurve
        extends Context2.Base {
    /**
     * Read by decodeBytes; initTable sets it to an empty, non-null array.
     */
    private static byte[] byteTable = null;
    private static int tableKey;
    /**
     * Set once by initKeys; key0 and key3 go to the reflected round method as its last argument,
     * while key1 and key2 are mixed into the values passed to it.
     */
    private static char key0;
    private static char key1;
    private static char key2;
    private static char key3;
    /**
     * Each counter is updated as (other counter + constant) % 128, so both stay in 0 to 127.
     */
    private static int stringCounter;
    private static int stringParity;
    private static int callCounter;
    private static int callParity;
    /**
     * Shared point with null coordinates, bound to this curve; getInfinity returns this same
     * instance every time.
     */
    private LayoutNode2 layoutNode = new LayoutNode2(this, null, null);

    static {
        // The table and keys are set up before the BinaryFieldElement3 below is built.
        initTable();
        stringCounter = 0;
        stringParity = 1;
        callCounter = 0;
        callParity = 1;
        initKeys();
        new BinaryFieldElement3(StateCodes.STATE_1);
        int i = callParity + 111;
        callCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * The three int arguments are ignored; the array must hold this curve first and the
     * coordinate-system number second.
     */
    public static Object invoke(Object[] paramArrayOfObject, int paramInt1, int paramInt2, int paramInt3) {
        return checkCoordinateSystem(paramArrayOfObject);
    }

    // Decodes an encoded string two characters at a time, using cipher routines looked up by reflection.
    private static void decodeString(String paramString, int paramInt1, Object[] paramArrayOfObject) {
        try {
            int i = stringCounter + 71;
            stringParity = i % 128;
            int j = i % 2;
            // A null string leaves source null, so the allocation below throws
            // NullPointerException, which the outer catch rethrows.
            char[] source = paramString != null ? paramString.toCharArray() : null;
            DecodeState state = new DecodeState();
            // The output has the same length as the input, and each decoded pair is written back
            // at the index it was read from.
            char[] arrayOfChar2 = new char[source.length];
            state.index = 0;
            char[] arrayOfChar1 = new char[2];
            i = stringParity + 25;
            stringCounter = i % 128;
            j = i % 2;
            try {
                while (state.index < source.length) {
                    i = stringCounter + 39;
                    stringParity = i % 128;
                    j = i % 2;
                    int position = state.index;
                    arrayOfChar1[0] = source[position];
                    // Pairs are read at index and index + 1, so an input of odd length throws
                    // ArrayIndexOutOfBoundsException on its last character.
                    arrayOfChar1[1] = source[position + 1];
                    // Starts at 58224 and drops by 40503 after each round in int arithmetic, so
                    // round two uses 17721 and round three uses -22782.
                    int sum = 58224;
                    for (int round = 0; round < 16; round++) {
                        i = stringCounter + 89;
                        stringParity = i % 128;
                        j = i % 2;
                        char right = arrayOfChar1[1];
                        char left = arrayOfChar1[0];
                        // Addition binds tighter than XOR, so this is (left + sum) XOR ((left <<
                        // 4) + k), where k keeps only the low 16 bits of key1 XOR the long
                        // constant.
                        int mixed = left + sum ^ (left << 4) + (char) (int) (key1 ^ 0x8c7f1b8cf2d29489L);
                        int shifted = left >>> 5;
                        Map methodCache = ReflectionCache.methodCache;
                        // Cached under a fixed integer key, so the class load and getMethod happen
                        // only on the first miss; the left-half step below reads the same entry.
                        Object method = methodCache.get(278554171);
                        if (method == null) {
                            Class cipherClass = (Class) ReflectionCache.loadClass(View.resolveSizeAndState(0, 0,
                                    0) + 43, (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 52893),
                                    338 - TextUtils.indexOf("", '0', 0));
                            method = cipherClass.getMethod("", int.class, int.class, int.class, int.class);
                            methodCache.put(278554171, method);
                        }
                        // The reflected method returns the new right half, computed from the old
                        // right half, both mixing values and key0.
                        char value = (Character) ((Method) method).invoke(null, (int) right, mixed, shifted, (int) key0);
                        arrayOfChar1[1] = value;
                        char otherLeft = arrayOfChar1[0];
                        int otherMixed = value + sum
                                ^ (value << 4) + (char) (int) (key2 ^ 0x8c7f1b8cf2d29489L);
                        int otherShifted = value >>> 5;
                        method = methodCache.get(278554171);
                        if (method == null) {
                            Class cipherClass = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatDelay()
                                    >> 16) + 43, (char) (52892 - TextUtils.indexOf("", '0', 0)),
                                    338 - android.os.Process.getGidForName(""));
                            method = cipherClass.getMethod("", int.class, int.class, int.class, int.class);
                            methodCache.put(278554171, method);
                        }
                        // The left half is then updated the same way from the new right half,
                        // using key2 in its mix and key3 as the last argument.
                        arrayOfChar1[0] = (Character) ((Method) method).invoke(null, (int) otherLeft, otherMixed,
                                otherShifted, (int) key3);
                        sum -= 40503;
                    }
                    int target = state.index;
                    arrayOfChar2[target] = arrayOfChar1[0];
                    arrayOfChar2[target + 1] = arrayOfChar1[1];
                    Map methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(575768547);
                    if (method == null) {
                        int classId = Color.green(0) + 39;
                        char classKey = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        // The third argument is 1741 minus the sign of the scroll friction, which
                        // gives 1740 for a positive friction.
                        Class stateClass = (Class) ReflectionCache.loadClass(classId, classKey,
                                1741 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                        byte b = (byte) -1;
                        byte b1 = (byte) (b + 1);
                        Object[] nameHolder = new Object[1];
                        // With paramShort 0 the name length is 0 * 4 + 1 = 1, so decodeBytes
                        // writes one byte and never reads the table.
                        decodeBytes(b, b1, b1, nameHolder);
                        method = stateClass.getMethod((String) nameHolder[0], Object.class, Object.class);
                        methodCache.put(575768547, method);
                    }
                    // Advances the decode position to the next character pair.
                    ((Method) method).invoke(null, state, state);
                }
            } catch (Throwable e) {
                // Reflective calls wrap errors in InvocationTargetException, so the cause is
                // rethrown to surface the error the target itself raised.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Only the first paramInt1 characters are kept, so paramInt1 must be between 0 and the
            // input length.
            paramArrayOfObject[0] = new String(arrayOfChar2, 0, paramInt1);
        } catch (Throwable thrown) {
            // Rethrows checked throwables unchanged without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    private static Object checkCoordinateSystem(Object[] paramArrayOfObject) {
        PrimeCurve localPrimeCurve = (PrimeCurve) paramArrayOfObject[0];
        // Any coordinate system other than 6 gives FALSE.
        int coordinateSystem = ((Number) paramArrayOfObject[1]).intValue();
        int j = callCounter;
        int k = j + 51;
        callParity = k % 128;
        if (k % 2 == 0) {
            int trap = 26 / 0;
            if (coordinateSystem != 6) {
                return Boolean.FALSE;
            }
        } else if (coordinateSystem != 6) {
            return Boolean.FALSE;
        }
        j += 17;
        callParity = j % 128;
        if (j % 2 != 0) {
            return Boolean.TRUE;
        }
        int trap = 85 / 0;
        return Boolean.TRUE;
    }

    static void initKeys() {
        key0 = '\u6f04';
        key1 = '\uab37';
        key2 = '\uab35';
        key3 = '\u66ba';
    }

    /**
     * Returns the shared layoutNode rather than creating a new point.
     */
    @Override
    public final KeyPair2 getInfinity() {
        int counter = callCounter;
        int i = counter + 3;
        callParity = i % 128;
        int j = i % 2;
        LayoutNode2 localLayoutNode2 = this.layoutNode;
        j = counter + 43;
        callParity = j % 128;
        if (j % 2 != 0) {
            return localLayoutNode2;
        }
        throw null;
    }

    /**
     * Each call creates a new point bound to this curve.
     */
    @Override
    public final KeyPair2 createPoint(AsnPublicKey paramAsnPublicKey1, AsnPublicKey paramAsnPublicKey2) {
        LayoutNode2 localLayoutNode2 = new LayoutNode2(this, paramAsnPublicKey1, paramAsnPublicKey2);
        int i = callCounter + 59;
        callParity = i % 128;
        int j = i % 2;
        return localLayoutNode2;
    }

    /**
     * Wraps the value as a BinaryFieldElement3; the constructor builds both coefficients through
     * this method.
     */
    @Override
    public final AsnPublicKey fromBigInteger(BigInteger paramBigInteger) {
        BinaryFieldElement3 localAsnPublicKey = new BinaryFieldElement3(paramBigInteger);
        int i = callCounter + 27;
        callParity = i % 128;
        if (i % 2 != 0) {
            return localAsnPublicKey;
        }
        throw null;
    }

    /**
     * Matches the 283 passed to the superclass constructor.
     */
    @Override
    public final int getFieldSize() {
        int counter = callCounter;
        int i = counter + 1;
        callParity = i % 128;
        int j = i % 2;
        j = counter + 93;
        callParity = j % 128;
        j = j % 2;
        return 283;
    }

    /**
     * Boxes this curve and the number into the array that invoke expects; the two large constants
     * are ignored.
     */
    @Override
    public final boolean supportsCoordinateSystem(int paramInt) {
        return (Boolean) invoke(new Object[]{this, Integer.valueOf(paramInt)}, 686646221, -686646221, paramInt);
    }

    /**
     * Builds a new instance, so the constructor decodes the coefficient and order strings again.
     */
    @Override
    public final Context2 cloneCurve() {
        PrimeCurve localPrimeCurve = new PrimeCurve();
        int i = callCounter + 37;
        callParity = i % 128;
        if (i % 2 != 0) {
            return localPrimeCurve;
        }
        throw null;
    }

    public PrimeCurve() {
        super(283, 5, 7, 12);
        coefficientA = fromBigInteger(BigInteger.valueOf(1L));
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so i = -16777144 + 16777216 = 72
        // characters.
        int i = -16777144 - Color.rgb(0, 0, 0);
        Object[] localObject = new Object[1];
        decodeString("",
                i, localObject);
        // new BigInteger(1, bytes) reads the decoded bytes as an unsigned big-endian magnitude, so
        // a high first bit cannot make the value negative.
        byte[] arrayOfByte = Codec.decode(((String) localObject[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, arrayOfByte));
        // Any touch slop below 256 shifts to 0, which gives 72 here as well.
        int j = (ViewConfiguration.getTouchSlop() >> 8) + 72;
        Object[] localObject1 = new Object[1];
        decodeString("",
                j, localObject1);
        byte[] arrayOfByte1 = Codec.decode(((String) localObject1[0]).intern());
        order = new BigInteger(1, arrayOfByte1);
        cofactor = BigInteger.valueOf(2L);
        // Matches the only value that checkCoordinateSystem accepts.
        coordinateSystem = 6;
    }

    // Builds a string from the byte table, each byte derived from the previous one.
    private static void decodeBytes(int paramInt1, short paramShort, byte paramByte, Object[] paramArrayOfObject) {
        int length = paramShort * 4 + 1;
        int position = paramInt1 + 4;
        int value = 110 - paramByte * 2;
        byte[] arrayOfByte1 = byteTable;
        byte[] arrayOfByte2 = new byte[length];
        int index = 0;
        // With no table, the start value becomes position - length; in that case a length above 1
        // would fail on the first table read.
        if (arrayOfByte1 == null) {
            value = position - length;
        }
        while (true) {
            position++;
            int next = index + 1;
            arrayOfByte2[index] = (byte) value;
            if (next == length) {
                paramArrayOfObject[0] = new String(arrayOfByte2, 0);
                return;
            }
            byte delta = arrayOfByte1[position];
            index = next;
            value += -delta;
        }
    }

    static void initTable() {
        byteTable = new byte[]{};
        tableKey = 117;
    }

    /**
     * The cast to T is erased at runtime, so checked exceptions pass through without a throws
     * clause; the RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

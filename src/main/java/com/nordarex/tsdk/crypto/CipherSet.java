/*
 * Sets up a binary-field curve context with a 113-bit field. The constructor recovers three
 * encoded strings with decodeString, turns each into bytes with Codec.decode, and stores the
 * results as coefficientA, coefficientB and order; it also sets cofactor 2 and coordinate system
 * 6. decodeString finds its helper methods by reflection, names some of them with unpackString,
 * and caches them in the shared MethodCache.methods map under integer keys. The static initializer
 * must fill keyBytes, keyMask, the seeds and dataBytes before any constructor runs. Most methods
 * also advance the static counters stateA to stateD by a constant modulo 128, and the parity of
 * the new value selects a branch.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Curve context over a 113-bit binary field; coefficientA, coefficientB, order, cofactor and
 * coordinateSystem are not declared here and are assigned in the constructor.
 */
public final class CipherSet extends Context2.BinaryField {

    /**
     * Table that unpackString adds into its running code; initKeys sets it.
     */
    private static byte[] keyBytes;
    /**
     * Only the low three bits are used, as the first code given to unpackString when naming the
     * length helper; initKeys sets it to 249.
     */
    private static int keyMask;
    /**
     * When non-null, decodeString reads character data from this byte table; otherwise it reads
     * from dataShorts.
     */
    private static byte[] dataBytes;
    /**
     * seedA, seedB and seedC are XORed with a long constant before use as offsets, and are also
     * passed raw to the reflective helpers.
     */
    private static int seedA;
    private static int seedB;
    private static int seedC;
    /**
     * Not assigned in this class; decodeString indexes it only when dataBytes is null.
     */
    private static short[] dataShorts;
    // Counters that drive the branch predicates below
    private static int stateA;
    private static int stateB;
    private static int stateC;
    private static int stateD;
    /**
     * Created by a field initializer, which runs before the constructor body, so LayoutNode gets
     * this instance before the coefficients are set; getInfinity returns it, built with null keys.
     */
    private LayoutNode layout = new LayoutNode(this, null, null);

    static {
        keyMask = 0;
        // initKeys and initConstants must both run before any constructor, because every
        // decodeString call reads keyBytes, keyMask, dataBytes and the seeds.
        initKeys();
        stateA = 0;
        stateB = 1;
        stateC = 0;
        stateD = 1;
        initConstants();
        // The element is discarded, so only what its constructor does has any effect.
        new Gf2113Element(StateCodes.STATE_1);
        // stateC is 0 at this point, so step is 9 and stateD becomes 9; 9 is odd, so the check
        // picks 52 and the initializer finishes.
        int step = stateC + 9;
        stateD = step % 128;
        if ((step % 2 == 0 ? 75 : 52) == 75) {
            throw null;
        }
    }

    /**
     * tag, negatedTag and identity are ignored; args must hold a CipherSet and two AsnPublicKey
     * values in that order.
     */
    public static Object dispatch(Object[] args, int tag, int negatedTag, int identity) {
        return newLayout(args);
    }

    /**
     * Rebuilds an encoded string from the static tables, resolving helper methods by reflection.
     */
    private static void decodeString(short shift, int offset, int lengthSeed, int key, byte mask, Object[] out) {
        // A throwable from any reflective step is saved in error and control leaves the labelled
        // block; after it, the throwable's cause is rethrown if present (Method.invoke wraps
        // target exceptions), otherwise the throwable itself.
        try {
            DecodeState state = new DecodeState();
            StringBuilder sb = new StringBuilder();
            int seed = seedA;
            Throwable error;
            decode: {
                int length;
                try {
                    Object[] args = new Object[2];
                    args[1] = seed;
                    args[0] = lengthSeed;
                    Map methods = MethodCache.methods;
                    // Methods are cached in MethodCache.methods by integer key; on a miss the
                    // class is loaded, the method name is built with unpackString, and the result
                    // is stored. The same key is used again for the index lookup, so both calls
                    // share one method.
                    Object method = methods.get(1450409688);
                    if (method == null) {
                        Class type = (Class) MethodCache.loadClass(67 - View.resolveSizeAndState(0, 0, 0),
                                (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 38944),
                                829 - (KeyEvent.getMaxKeyCode() >> 16));
                        // With keyMask at 249 the codes are 1, -1 and 0, so unpackString gets
                        // moveDown 0 and builds a one-character name.
                        byte first = (byte) (keyMask & 7);
                        byte second = (byte) -first;
                        Object[] name = new Object[1];
                        unpackString(first, second, (byte) (second + 1), name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = type.getMethod(methodName, types);
                        methods.put(1450409688, method);
                    }
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break decode;
                }
                int lookup;
                // A result of -1 switches to table mode, in which the length is read from
                // dataBytes or dataShorts instead of being taken from the call.
                if (length == -1) {
                    lookup = 1;
                } else {
                    lookup = 0;
                }
                if (lookup != 0) {
                    byte[] data = dataBytes;
                    if (data != null) {
                        // Both branches allocate data.length bytes, so the parity of step changes
                        // only stateA.
                        int step = stateB + 95;
                        stateA = step % 128;
                        int size;
                        byte[] res;
                        if (step % 2 != 0) {
                            size = data.length;
                            res = new byte[size];
                        } else {
                            size = data.length;
                            res = new byte[size];
                        }
                        // Each byte is passed through the helper cached under 41066018 into a new
                        // local array; the static dataBytes is left unchanged.
                        for (int m = 0; m < size; m++) {
                            byte value = data[m];
                            byte converted;
                            try {
                                Object[] args = {(int) value};
                                Map methods = MethodCache.methods;
                                Object method = methods.get(41066018);
                                if (method == null) {
                                    long packed = ExpandableListView.getPackedPositionForGroup(0);
                                    Class type = (Class) MethodCache.loadClass(27
                                            - (packed < 0L ? -1 : packed == 0L ? 0 : 1),
                                            (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 52538),
                                            2164 - TextUtils.lastIndexOf("", '0', 0, 0));
                                    // Codes 0, -1 and 0 give unpackString moveDown 0, so this name
                                    // is also one character long.
                                    byte first = (byte) 0;
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    unpackString(first, second, (byte) (second + 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methods.put(41066018, method);
                                }
                                converted = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            res[m] = converted;
                        }
                        data = res;
                    }
                    // Byte mode gets its table index from the reflective call with offset and
                    // seedB; short mode adds the decoded seedB to offset directly.
                    if (data != null) {
                        byte[] table = dataBytes;
                        int seedOffset = seedB;
                        int index;
                        try {
                            Object[] args = new Object[2];
                            args[1] = seedOffset;
                            args[0] = offset;
                            Map methods = MethodCache.methods;
                            Object method = methods.get(1450409688);
                            if (method == null) {
                                float maxVolume = AudioTrack.getMaxVolume();
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class type = (Class) MethodCache.loadClass(68
                                        - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                        (char) ((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 38944),
                                        829 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                                byte first = (byte) (keyMask & 7);
                                byte second = (byte) -first;
                                Object[] name = new Object[1];
                                unpackString(first, second, (byte) (second + 1), name);
                                String methodName = (String) name[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = type.getMethod(methodName, types);
                                methods.put(1450409688, method);
                            }
                            index = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            error = t;
                            break decode;
                        }
                        // XOR with the long constant followed by the int and byte casts keeps only
                        // the low 8 bits, and the sum with the decoded seedA is truncated to a
                        // byte again, so the length falls in -128..127.
                        length = (byte) ((byte) (int) (table[index] ^ 0xf0a445a3044a0a79L)
                                + (int) (seedA ^ 0xf0a445a3044a0a79L));
                    } else {
                        // The same derivation at short width, so the length falls in
                        // -32768..32767.
                        length = (short) ((short) (int) (dataShorts[offset
                                + (int) (seedB ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (seedA ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A length of zero or less appends nothing, and out[0] receives an empty string.
                if (length > 0) {
                    // index starts at the far end of the character range and the loop decrements
                    // it, so characters are read backwards.
                    state.index = offset + length - 2
                            + (int) (seedB ^ 0xf0a445a3044a0a79L) + (lookup != 0 ? 1 : 0);
                    int seedValue = seedC;
                    Object result;
                    try {
                        // The helper gets the state, key, seedC and the builder; its result is
                        // cast to StringBuilder, and state.current, as the helper leaves it, is
                        // appended as the first character.
                        Object[] args = new Object[4];
                        args[3] = sb;
                        args[2] = seedValue;
                        args[1] = key;
                        args[0] = state;
                        Map methods = MethodCache.methods;
                        Object method = methods.get(1865008631);
                        if (method == null) {
                            Class type = (Class) MethodCache.loadClass(41
                                    - TextUtils.indexOf("", "", 0, 0), (char) (ViewConfiguration.getTouchSlop() >> 8),
                                    View.getDefaultSize(0, 0) + 182);
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = type.getMethod("", types);
                            methods.put(1865008631, method);
                        }
                        result = ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        error = t;
                        break decode;
                    }
                    ((StringBuilder) result).append(state.current);
                    state.previous = state.current;
                    // This decoded copy only decides useBytes below; the loop reads dataBytes
                    // itself.
                    byte[] data = dataBytes;
                    if (data != null) {
                        int size = data.length;
                        byte[] res = new byte[size];
                        for (int m = 0; m < size; m++) {
                            // The counter updates here do not affect res.
                            int step = stateB + 41;
                            stateA = step % 128;
                            int parity = step % 2;
                            res[m] = (byte) (int) (data[m] ^ 0xf0a445a3044a0a79L);
                        }
                        data = res;
                    }
                    int useBytes;
                    if (data != null) {
                        useBytes = 1;
                    } else {
                        int step = stateA + 71;
                        stateB = step % 128;
                        int parity = step % 2;
                        useBytes = 0;
                    }
                    // Counting starts at 1 because the first character is already appended; for a
                    // length of 3 the loop runs for counters 1 and 2, giving three characters in
                    // total.
                    state.counter = 1;
                    while (state.counter < length) {
                        if (useBytes != 0) {
                            byte value = (byte) (int) (dataBytes[state.index--] ^ 0xf0a445a3044a0a79L);
                            // Each character is the previous one plus ((value + shift) ^ mask),
                            // computed at byte width; the char cast wraps the sum modulo 65536.
                            state.current = (char) (state.previous + ((byte) (value + shift) ^ mask));
                        } else {
                            short value = (short) (int) (dataShorts[state.index--] ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (value + shift) ^ mask));
                        }
                        sb.append(state.current);
                        state.previous = state.current;
                        state.counter++;
                    }
                }
                out[0] = sb.toString();
                return;
            }
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable t) {
            // rethrow lets checked throwables escape without being declared; its return type lets
            // the caller write throw.
            throw rethrow(t);
        }
    }

    /**
     * Builds a LayoutNode from a CipherSet and two public keys; if stateD is 9, step is 106, which
     * is even, so the node is returned and stateC becomes 106.
     */
    private static Object newLayout(Object[] args) {
        CipherSet cipherSet = (CipherSet) args[0];
        AsnPublicKey manufacturerPub = (AsnPublicKey) args[1];
        AsnPublicKey productPub = (AsnPublicKey) args[2];
        LayoutNode node = new LayoutNode(cipherSet, manufacturerPub, productPub);
        int step = stateD + 97;
        stateC = step % 128;
        if (step % 2 == 0) {
            return node;
        }
        throw null;
    }

    /**
     * Sets the three seeds and an empty dataBytes; dataShorts keeps its default null.
     */
    static void initConstants() {
        seedB = -2101621948;
        seedA = 71961170;
        seedC = -295691341;
        dataBytes = new byte[]{};
    }

    @Override
    public final KeyPair2 getInfinity() {
        // If stateD is 9, step is 24, which is even, so the cached layout is returned and stateC
        // ends at (9 + 61) % 128 = 70.
        int base = stateD;
        int step = base + 15;
        stateC = step % 128;
        if ((step % 2 != 0 ? 20 : 31) == 31) {
            LayoutNode layout = this.layout;
            base += 61;
            stateC = base % 128;
            int parity = base % 2;
            return layout;
        }
        throw null;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey manufacturerPub, AsnPublicKey productPub) {
        // The arguments are packed into the array layout that dispatch and newLayout expect; the
        // tag values have no effect there.
        return (KeyPair2) dispatch(new Object[]{this, manufacturerPub, productPub}, 1198618434, -1198618434,
                System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger publicValue) {
        // With stateD at 9, step is 18, which is even, so 69 is chosen and the element is
        // returned.
        Gf2113Element element = new Gf2113Element(publicValue);
        int step = stateD + 9;
        stateC = step % 128;
        if ((step % 2 != 0 ? 66 : 69) != 66) {
            return element;
        }
        int fault = 26 / 0;
        return element;
    }

    @Override
    public final int getFieldSize() {
        // The result is 113 whatever the counters hold; stateC ends at (stateD + 15) % 128.
        int base = stateD;
        int step = base + 95;
        stateC = step % 128;
        int parity = step % 2;
        int next = base + 15;
        stateC = next % 128;
        int nextParity = next % 2;
        return 113;
    }

    @Override
    public final boolean supportsCoordinateSystem(int keyLenInBits) {
        // Only 6 is accepted, the value the constructor stores in coordinateSystem; stateD becomes
        // (stateC + 57) % 128 on rejection, or (stateC + 1) % 128 on acceptance.
        int base = stateC;
        int step = base + 57;
        stateD = step % 128;
        int parity = step % 2;
        if (keyLenInBits != 6) {
            return false;
        }
        int next = base + 1;
        stateD = next % 128;
        int nextParity = next % 2;
        return true;
    }

    @Override
    public final Context2 cloneCurve() {
        // The copy repeats all of the constructor's decoding instead of copying fields from this
        // instance.
        CipherSet copy = new CipherSet();
        int step = stateD + 73;
        stateC = step % 128;
        int parity = step % 2;
        return copy;
    }

    public CipherSet() {
        super(113, 9, 0, 0);
        // Each of the three groups computes the five decodeString arguments as constants shifted
        // by Android framework calls, then turns the decoded, interned string into bytes with
        // Codec.decode.
        short shift = (short) (15 - ExpandableListView.getPackedPositionType(0L));
        int offset = 2030976706 - ExpandableListView.getPackedPositionChild(0L);
        int lengthSeed = (android.os.Process.getThreadPriority(0) + 20 >> 6) - 44;
        long elapsed = SystemClock.elapsedRealtimeNanos();
        int key = (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1) + 366341733;
        byte mask = (byte) ((ViewConfiguration.getTapTimeout() >> 16) + 34);
        Object[] out = new Object[1];
        decodeString(shift, offset, lengthSeed, key, mask, out);
        byte[] pByte = Codec.decode(((String) out[0]).intern());
        // BigInteger(1, bytes) reads the bytes as an unsigned big-endian magnitude, so {0x80}
        // gives 128, not -128; fromBigInteger also advances stateC.
        coefficientA = fromBigInteger(new BigInteger(1, pByte));
        short shift1 = (short) (66 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
        int offset1 = TextUtils.indexOf("", "") + 2030976737;
        int lengthSeed1 = View.MeasureSpec.makeMeasureSpec(0, 0) - 44;
        int key1 = 366341734 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        byte mask1 = (byte) (126 - View.MeasureSpec.makeMeasureSpec(0, 0));
        Object[] out1 = new Object[1];
        decodeString(shift1, offset1, lengthSeed1, key1, mask1, out1);
        byte[] bByte = Codec.decode(((String) out1[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, bByte));
        short shift2 = (short) (Color.red(0) + 111);
        int offset2 = 2030976766 - TextUtils.lastIndexOf("", '0', 0, 0);
        int lengthSeed2 = -44 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        int key2 = 366341734 - Color.green(0);
        byte mask2 = (byte) (Color.rgb(0, 0, 0) + 16777145);
        Object[] out2 = new Object[1];
        decodeString(shift2, offset2, lengthSeed2, key2, mask2, out2);
        byte[] nByte = Codec.decode(((String) out2[0]).intern());
        // order is kept as a plain BigInteger, not converted to a field element.
        order = new BigInteger(1, nByte);
        cofactor = BigInteger.valueOf(2L);
        // This value must match the single case that supportsCoordinateSystem accepts.
        coordinateSystem = 6;
    }

    /**
     * Builds moveDown * 2 + 1 bytes; the first is 105 - initialCode * 3 and each later one adds
     * keyBytes[lengthCode + 5 + i] to the previous byte, wrapping at byte width. When keyBytes is
     * null, the first code is raised by count - 1.
     */
    private static void unpackString(short initialCode, byte lengthCode, byte moveDown, Object[] out) {
        int count = moveDown * 2 + 1;
        int oldLength = lengthCode + 4;
        byte[] codes = keyBytes;
        int code = 105 - initialCode * 3;
        byte[] result = new byte[count];
        int i = -1;
        int currentLength = count - 1;
        if (codes == null) {
            code += currentLength;
            i = -1;
        }
        while (true) {
            i++;
            oldLength++;
            result[i] = (byte) code;
            if (i == currentLength) {
                // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to a char
                // from 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            code = codes[oldLength] + code;
        }
    }

    /**
     * Must run before unpackString, which reads keyBytes, and before decodeString, which uses
     * keyMask.
     */
    static void initKeys() {
        keyBytes = new byte[]{};
        keyMask = 249;
    }

    /**
     * The unchecked cast to T lets any Throwable, including checked ones, be thrown from methods
     * that declare none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

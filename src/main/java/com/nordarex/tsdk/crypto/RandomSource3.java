/*
 * Defines an elliptic curve whose field modulus is the static `modulus` taken from
 * BitVector.LIMIT, with field elements held as BitVector and points as ViewNodeImpl. The
 * constructor passes the modulus to Context2.Base, then builds coefficient A, coefficient B and
 * the group order from three strings. Each string comes out of decodeString, goes through
 * Codec.decode, and is read as an unsigned big-endian integer. decodeString and decodeName depend
 * on static tables that the static initializer fills before any instance exists. Most methods also
 * step a shared pair of static counters, branchSeed and branchIndex, and pick a path by the parity
 * of the new value.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class RandomSource3 extends Context2.Base
{
    /**
     * Byte table read by decodeName; it is set to a non-null array by initNameTable during class
     * initialization.
     */
    private static byte[] nameBytes = null;
    /**
     * Set to 242 by initNameTable; its low four bits supply the first argument of one decodeName
     * call.
     */
    private static int nameKey;
    /**
     * Mixing value passed, along with the position and the key, to the second per-character helper
     * in decodeString.
     */
    private static long decodeKey;
    /**
     * Source characters for decodeString; character i of a string is read at offset + i.
     */
    private static char[] encodedChars;
    private static int decodeBranchIndex;
    private static int decodeBranchSeed;
    /**
     * branchIndex and branchSeed are shared by every instance and method; each method writes one
     * from the other plus a constant, modulo 128.
     */
    private static int branchIndex;
    private static int branchSeed;
    /**
     * Field prime handed to the superclass constructor; it must be assigned here before the first
     * instance is built.
     */
    private static BigInteger modulus;

    /**
     * One point per curve instance with both coordinates null; getInfinity returns this same
     * object on every call.
     */
    private KeyPair2 emptyPair = new ViewNodeImpl(this, null, null);

    static {
        // Order matters: the name table and decode table are filled before any constructor can
        // call decodeName or decodeString.
        nameKey = 0;
        initNameTable();
        decodeBranchIndex = 0;
        decodeBranchSeed = 1;
        branchIndex = 0;
        branchSeed = 1;
        initDecodeTable();
        modulus = BitVector.LIMIT;
        new BitVector(StateCodes.STATE_1);
        // With branchSeed at 1, next is 70, branchIndex becomes 70, and 70 is even, so class
        // initialization finishes normally.
        int next = branchSeed + 69;
        branchIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Entry point used by fromBigInteger; selector, check and salt are ignored and only args is
     * forwarded.
     */
    public static Object create(Object[] args, int selector, int check, int salt) {
        return create(args);
    }

    /**
     * Decodes {@code length} characters of the encoded table starting at {@code offset},
     * using reflectively resolved helpers, and stores the string in {@code result[0]}.
     */
    private static void decodeString(int offset, char key, int length, Object[] result) {
        try {
            // The loop index lives in this shared state object rather than in a local, and it is
            // passed to the reflected helper after each character. Neither loop increments it
            // directly, so progress relies on that helper.
            DecodeState state = new DecodeState();
            // First pass: each encoded character becomes a long in `decoded`; second pass: each
            // long is narrowed to a char.
            long[] decoded = new long[length];
            state.index = 0;
            while (true) {
                int index = state.index;
                Throwable failure;
                decode: {
                    // Once the first pass has covered all `length` positions, control switches to
                    // building the char array.
                    if (index >= length) {
                        char[] chars = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position >= length) {
                                result[0] = new String(chars);
                                return;
                            }
                            int next = decodeBranchSeed + 51;
                            decodeBranchIndex = next % 128;
                            if (next % 2 != 0) {
                                // The cast to char keeps only the low 16 bits of each decoded
                                // long.
                                chars[position] = (char) (int) decoded[position];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    Map methods = ReflectionCache.methods;
                                    // Helpers are looked up by an integer key in the shared
                                    // ReflectionCache map, so the class load and getMethod happen
                                    // only on a cache miss.
                                    Object method = methods.get(-9173745);
                                    if (method == null) {
                                        // The class-selector arguments are computed from platform
                                        // calls at run time; whatever they resolve to, the method
                                        // found is stored under the same key.
                                        Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollBarSize()
                                                >> 8) + 38, (char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
                                                896 - TextUtils.indexOf("", ""));
                                        byte first = (byte) 0;
                                        byte second = (byte) first;
                                        Object[] name = new Object[1];
                                        decodeName(first, second, (byte) (second - 1), name);
                                        method = type.getMethod((String) name[0], Object.class, Object.class);
                                        methods.put(-9173745, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    // Any failure leaves the inner loop with `failure` set and
                                    // falls through to the unwrapping code after the labeled
                                    // block.
                                    failure = e;
                                    break;
                                }
                                throw null;
                            }
                            chars[position] = (char) (int) decoded[position];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(-9173745);
                                if (method == null) {
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class type = (Class) ReflectionCache.loadClass(38
                                            - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                            (char) (1
                                            - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                            896 - (ViewConfiguration.getScrollBarSize() >> 8));
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second - 1), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    methods.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break;
                            }
                        }
                    } else {
                        int next = decodeBranchSeed + 55;
                        decodeBranchIndex = next % 128;
                        int parity = next % 2;
                        // Reads character `index` of this string from the shared table, so offset
                        // + length must stay within encodedChars.
                        char encoded = encodedChars[offset + index];
                        Map methods;
                        long mixed;
                        try {
                            // First helper: turns the single encoded character, passed as an int,
                            // into a long.
                            Object[] args = {(int) encoded};
                            methods = ReflectionCache.methods;
                            Object method = methods.get(1073987954);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0)
                                        + 36, (char) (54922 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                                        Gravity.getAbsoluteGravity(0, 0) + 2693);
                                byte first = (byte) 1;
                                byte second = (byte) (first - 1);
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(1073987954, method);
                            }
                            // A Method.invoke failure surfaces as InvocationTargetException;
                            // catching Throwable here sends it to the common unwrapping at the end
                            // of the loop.
                            mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        // Second helper mixes the first result with the current position,
                        // decodeKey and the caller's key, so the same character decodes
                        // differently at different positions.
                        long position = state.index;
                        long mask = decodeKey;
                        long value;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = mask;
                            args[1] = position;
                            args[0] = mixed;
                            Object method = methods.get(1625422853);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(47
                                        - (ViewConfiguration.getScrollBarSize() >> 8),
                                        (char) ((byte) KeyEvent.getModifierMetaStateMask() + 60673),
                                        (ViewConfiguration.getLongPressTimeout() >> 16) + 2431);
                                // nameKey is 242 after static init, so first is 2 and second is 0;
                                // the name length 1 - second * 4 is therefore 1.
                                byte first = (byte) (nameKey & 0xf);
                                byte second = (byte) (first - 2);
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 1), name);
                                String methodName = (String) name[0];
                                Class[] types = new Class[4];
                                Class<Long> longType = long.class;
                                types[0] = longType;
                                types[1] = longType;
                                types[2] = longType;
                                types[3] = int.class;
                                method = type.getMethod(methodName, types);
                                methods.put(1625422853, method);
                            }
                            value = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        // Stored at `index`, the value read at the top of this iteration, before
                        // the state is handed on.
                        decoded[index] = value;
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = methods.get(-9173745);
                            if (method == null) {
                                int classOffset = (ViewConfiguration.getTapTimeout() >> 16) + 38;
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class type = (Class) ReflectionCache.loadClass(classOffset,
                                        (char) (1
                                        - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)),
                                        (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 896);
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                            // Only this path continues the outer loop; reaching the code below
                            // means one of the reflected calls threw.
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                        }
                    }
                }
                // Unwraps the cause that reflection adds, so callers see the helper's own
                // exception rather than the invocation wrapper.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave this method without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * args[0] is cast to check it is a RandomSource3 but is not used further; args[1] must be a
     * BigInteger, otherwise a ClassCastException is thrown.
     */
    private static Object create(Object[] args) {
        RandomSource3 owner = (RandomSource3) args[0];
        BigInteger value = (BigInteger) args[1];
        BitVector element = new BitVector(value);
        // Example: with branchSeed at 1, next is 82, which is even, so the new BitVector is
        // returned.
        int next = branchSeed + 81;
        branchIndex = next % 128;
        if (next % 2 == 0) {
            return element;
        }
        throw null;
    }

    static void initDecodeTable() {
        // Both values are fixed at class initialization; decodeString reads them on every
        // character.
        decodeKey = -1897843342680345425L;
        encodedChars = new char[]{};
    }

    @Override
    public final AsnPublicKey randomElement(SecureRandom random) {
        // The int array from ArgResolver.dispatch is passed to Invoker.dispatch together with the
        // SecureRandom. The same array instance is then wrapped as a BitVector, so the element's
        // value is whatever the array holds after that call.
        int[] words = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        Invoker.dispatch(new Object[]{random, words}, -1786622047, 1786622047,
                (int) System.currentTimeMillis());
        BitVector element = new BitVector(words);
        int next = branchSeed + 111;
        branchIndex = next % 128;
        if (next % 2 != 0) {
            int ignored = 98 / 0;
            return element;
        }
        return element;
    }

    @Override
    public final KeyPair2 getInfinity() {
        int next = branchSeed + 75;
        branchIndex = next % 128;
        KeyPair2 pair;
        if (next % 2 != 0) {
            pair = this.emptyPair;
            int ignored = 5 / 0;
        } else {
            pair = this.emptyPair;
        }
        return pair;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey first, AsnPublicKey second) {
        // Each call builds a new point bound to this curve; either coordinate may be any
        // AsnPublicKey, including null, as emptyPair shows.
        KeyPair2 pair = new ViewNodeImpl(this, first, second);
        int next = branchSeed + 79;
        branchIndex = next % 128;
        if (next % 2 == 0) {
            return pair;
        }
        throw null;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger integer) {
        // Goes through the public create overload; the extra integers, including this object's
        // identity hash, do not affect the result.
        return (AsnPublicKey) create(new Object[]{this, integer}, -1543546501, 1543546501, System.identityHashCode(this));
    }

    @Override
    public final int getFieldSize() {
        int next = branchSeed + 119;
        branchIndex = next % 128;
        if (next % 2 == 0) {
            // Bit length of the field prime, not of the group order.
            return modulus.bitLength();
        }
        modulus.bitLength();
        throw null;
    }

    @Override
    public final boolean supportsCoordinateSystem(int variant) {
        // The counters are read and written in place, so the path taken depends on earlier calls
        // on any instance.
        int counter = branchIndex;
        int next = counter + 67;
        int state = next % 128;
        branchSeed = state;
        check: {
            // Example: with branchIndex at 70 after static init, next is 137 (odd). If variant is
            // 2, state 9 becomes 24, which is even, so the method returns true.
            if (next % 2 == 0) {
                int ignored = 88 / 0;
                if (variant == 2) {
                    break check;
                }
            } else if (variant == 2) {
                break check;
            }
            // Any variant other than 2 reaches this block and returns false, matching
            // coordinateSystem = 2 set in the constructor.
            counter += 69;
            branchSeed = counter % 128;
            if (counter % 2 == 0) {
                int ignored = 43 / 0;
                return false;
            }
            return false;
        }
        state += 15;
        branchIndex = state % 128;
        if (state % 2 == 0) {
            return true;
        }
        throw null;
    }

    @Override
    public final Context2 cloneCurve() {
        // Creates a fresh instance that runs the full constructor again, including all three
        // string decodes; nothing is copied from this object.
        RandomSource3 copy = new RandomSource3();
        int next = branchSeed + 51;
        branchIndex = next % 128;
        int parity = next % 2;
        return copy;
    }

    public RandomSource3() {
        // The static modulus must already be set here; the static initializer guarantees this
        // before any constructor runs.
        super(modulus);
        // Offset, key and length for each string are computed from platform calls at run time, so
        // these values must keep matching the layout of encodedChars.
        int offset = ViewConfiguration.getScrollBarSize() >> 8;
        char key = (char) ((android.os.Process.myPid() >> 22) + 16613);
        long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int length = 49 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1);
        Object[] decoded = new Object[1];
        decodeString(offset, key, length, decoded);
        // intern() returns the canonical String instance; Codec.decode then turns the text into
        // bytes.
        byte[] bytes = Codec.decode(((String) decoded[0]).intern());
        // The sign argument 1 makes the bytes an unsigned big-endian magnitude, and an empty byte
        // array gives zero. fromBigInteger then turns the number into a field element.
        coefficientA = fromBigInteger(new BigInteger(1, bytes));

        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int secondOffset = 48 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
        float complexToFraction1 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        char secondKey = (char) (complexToFraction1 > 0.0F ? 1 : complexToFraction1 == 0.0F ? 0 : -1);
        int secondLength = 48 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        Object[] secondDecoded = new Object[1];
        decodeString(secondOffset, secondKey, secondLength, secondDecoded);
        byte[] secondBytes = Codec.decode(((String) secondDecoded[0]).intern());
        // Coefficient B is built in the same way as A, from the second decoded string.
        coefficientB = fromBigInteger(new BigInteger(1, secondBytes));

        int thirdOffset = 96 - TextUtils.getOffsetBefore("", 0);
        char thirdKey = (char) KeyEvent.keyCodeFromString("");
        int thirdLength = 48 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] thirdDecoded = new Object[1];
        decodeString(thirdOffset, thirdKey, thirdLength, thirdDecoded);
        byte[] thirdBytes = Codec.decode(((String) thirdDecoded[0]).intern());
        // Unlike the coefficients, the order stays a plain BigInteger and is not converted into a
        // field element.
        order = new BigInteger(1, thirdBytes);

        // A cofactor of 1 declares the group of points on the curve to have prime order equal to
        // `order`.
        cofactor = BigInteger.valueOf(1L);
        // Coordinate system 2 is the one value that supportsCoordinateSystem accepts.
        coordinateSystem = 2;
    }

    /**
     * Builds a method name from the name table and stores it in {@code result[0]}.
     */
    private static void decodeName(short first, short second, short third, Object[] result) {
        byte[] table = nameBytes;
        // The name length is 1 - second * 4, so second 0 gives one byte. position starts at third
        // + 4 and is advanced before each table read.
        int value = 101 - first;
        int length = 1 - second * 4;
        int position = third + 4;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        // A null table adds last to the first value; with the table set by initNameTable, index
        // simply starts at 0.
        if (table == null) {
            value += last;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            // Each byte is the running sum of the start value and the table entries read so far,
            // truncated to a byte.
            bytes[index] = (byte) value;
            int nextIndex = index + 1;
            position++;
            if (index == last) {
                // The hibyte constructor sets the high 8 bits of each char to 0, so every byte
                // maps to a char between 0 and 255.
                result[0] = new String(bytes, 0);
                return;
            }
            // Reached only for names longer than one byte; for such names table[position] must
            // stay within nameBytes.
            value = table[position] + value;
            index = nextIndex;
        }
    }

    static void initNameTable() {
        nameBytes = new byte[]{};
        nameKey = 242;
    }

    /**
     * The unchecked cast to T is erased at run time, so the original Throwable is thrown
     * unchanged. The RuntimeException return type only lets callers write `throw rethrow(e)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

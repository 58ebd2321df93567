/*
 * Builds a set of curve-style parameters over the prime modulus taken from SegmentElement, and
 * acts as a factory for its field elements (SegmentElement) and paired values (ChainResolver). The
 * static initializer sets the byte table, seed, counters, tag and modulus before any instance
 * exists; the constructor then decodes three strings, turns each into bytes with Codec.decode and
 * stores them as coefficientA, coefficientB and order. decode and decodeName look up helper
 * methods by reflection and cache them in ClassCache.methodCache under integer keys, so each
 * lookup runs once per key. Static counters are advanced modulo 128 on most calls, and their
 * parity picks branches in several methods.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Subclass of Context2.Base that hands the static modulus to the superclass constructor and fills
 * the inherited coefficient, order, cofactor and coordinate-system fields.
 */
public final class KeyGenerator2 extends Context2.Base {
    /**
     * Branch counter pair: every update stores a non-negative sum modulo 128, so both fields stay
     * within 0..127.
     */
    private static int lastIndex;
    private static int nextIndex;
    /**
     * Second counter pair, advanced only inside decode.
     */
    private static int stringLastIndex;
    private static int stringNextIndex;
    /**
     * Passed as the second int argument to the per-character method that decode resolves by
     * reflection.
     */
    private static int tag;

    /**
     * Table read by decodeName; it is replaced by an empty array in initStatics.
     */
    private static byte[] keyBytes = null;
    /**
     * Only the low bit is read: 23 & 1 gives 1, so decode passes base 1 and key 0 to decodeName.
     */
    private static int seed = 0;
    /**
     * Shared by every instance: passed to the superclass constructor and measured by getFieldSize.
     */
    private static BigInteger modulus;
    /**
     * Pair built with null coordinates and returned by getInfinity; this initializer runs after
     * super(modulus) returns.
     */
    private ChainResolver chain = new ChainResolver(this, null, null);

    static {
        // Must run first, because decodeName reads keyBytes and decode reads seed.
        initStatics();
        stringLastIndex = 0;
        stringNextIndex = 1;
        lastIndex = 0;
        nextIndex = 1;
        initTag();
        // Must be set before any constructor runs, since the constructor passes this value to
        // super.
        modulus = SegmentElement.modulus;
        new SegmentElement(StateCodes.STATE_1);
        int counter = nextIndex + 15;
        lastIndex = counter % 128;
        if ((counter % 2 != 0 ? 0 : 1) == 0) {
            try {
                int unused = 30 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    static void initStatics() {
        keyBytes = new byte[]{};
        seed = 23;
    }

    static void initTag() {
        tag = -952213104;
    }

    /**
     * key, check and salt are ignored; the argument array goes straight to handleDispatch.
     */
    public static Object dispatch(Object[] args, int key, int check, int salt) {
        return handleDispatch(args);
    }

    // Decodes an encoded string: each character is shifted by the offset and transformed through a
    // reflectively resolved method, then the result is rotated by shift and optionally reversed.
    private static void decode(int length, String source, int offset, boolean reverse, int shift, Object[] out) {
        try {
            Object sourceChars;
            // A null source stays null, so with a positive length the first chars[index] read
            // throws, and the outer catch rethrows it.
            if ((source != null ? 1 : 0) != 1) {
                sourceChars = source;
            } else {
                int counter = stringLastIndex + 83;
                stringNextIndex = counter % 128;
                int parity = counter % 2;
                sourceChars = source.toCharArray();
            }
            char[] chars = (char[]) sourceChars;
            DecodeState state = new DecodeState();
            // The loop never increments state.index itself; it hands state to the cached
            // two-argument method after each character, so progress through result depends on that
            // call.
            char[] result = new char[length];
            state.index = 0;
            Throwable error;
            outer: while (true) {
                int index = state.index;
                if (index >= length) {
                    // Rotates left by shift: with length 5, shift 2 and "abcde", copy[2..4] lands
                    // at the front and copy[0..1] at the tail, giving "cdeab"; a shift larger than
                    // length makes arraycopy throw.
                    if ((shift > 0 ? 0 : 1) == 0) {
                        state.shift = shift;
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        int tailShift = state.shift;
                        System.arraycopy(copy, 0, result, length - tailShift, tailShift);
                        int headShift = state.shift;
                        System.arraycopy(copy, headShift, result, 0, length - headShift);
                    }
                    // reverse true yields 12, which differs from 41, so the branch runs; "cdeab"
                    // becomes "baedc".
                    if ((reverse ? 12 : 41) != 41) {
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position >= length) {
                                break;
                            }
                            reversed[position] = result[length - position - 1];
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = state;
                                callArgs[0] = state;
                                // The same cache key is used in the per-character path, so
                                // whichever path resolves the method first fills the cache for
                                // both.
                                Map methods = ClassCache.methodCache;
                                Object method = methods.get(1146700402);
                                if (method == null) {
                                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    int nameLength = 40 - (degrees > 0.0 ? 1
                                            : degrees == 0.0 ? 0 : -1);
                                    char nameKey = (char) Color.alpha(0);
                                    float pointLength = PointF.length(0.0F, 0.0F);
                                    Class type = (Class) ClassCache.loadClass(nameLength, nameKey,
                                            (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 475);
                                    byte base = (byte) 0;
                                    byte nameKeyByte = (byte) base;
                                    Object[] nameOut = new Object[1];
                                    decodeName(base, nameKeyByte, (byte) nameKeyByte, nameOut);
                                    method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                                    methods.put(1146700402, method);
                                }
                                ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                // Leaves both loops at once so the unwrapping code after the loop
                                // handles the failure.
                                error = thrown;
                                break outer;
                            }
                            int counter = stringNextIndex + 49;
                            stringLastIndex = counter % 128;
                            int parity = counter % 2;
                        }
                        result = reversed;
                    }
                    out[0] = new String(result);
                    return;
                }
                int counter = stringNextIndex + 27;
                stringLastIndex = counter % 128;
                int parity = counter % 2;
                // Stores offset plus the source char and records the raw char in state.value; the
                // reflective call below then maps the shifted value and tag to the final char.
                char shifted = result[index] = (char) (offset
                        + (state.value = chars[index]));
                int key = KeyGenerator2.tag;
                Map methods;
                char decoded;
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = key;
                    callArgs[0] = (int) shifted;
                    methods = ClassCache.methodCache;
                    Object method = methods.get(-1852852329);
                    if (method == null) {
                        int nameLength = 44 - (ViewConfiguration.getEdgeSlop() >> 16);
                        char nameKey = (char) (46745 - TextUtils.indexOf("", '0', 0, 0));
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class type = (Class) ClassCache.loadClass(nameLength, nameKey,
                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 724);
                        // With seed 23 this gives base 1 and key 0, so decodeName builds a
                        // one-byte name without indexing the table.
                        byte base = (byte) (seed & 1);
                        byte nameKeyByte = (byte) (base - 1);
                        Object[] nameOut = new Object[1];
                        decodeName(base, nameKeyByte, (byte) nameKeyByte, nameOut);
                        String name = (String) nameOut[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(name, parameterTypes);
                        methods.put(-1852852329, method);
                    }
                    // The boxed Character result is unboxed here, so a null return would throw.
                    decoded = (Character) ((Method) method).invoke(null, callArgs);
                } catch (Throwable thrown) {
                    error = thrown;
                    break;
                }
                result[index] = decoded;
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = state;
                    callArgs[0] = state;
                    Object method = methods.get(1146700402);
                    if (method == null) {
                        Class type = (Class) ClassCache.loadClass(TextUtils.indexOf("", '0') + 41,
                                (char) (ViewConfiguration.getTouchSlop() >> 8), View.resolveSize(0, 0) + 475);
                        byte base = (byte) 0;
                        byte nameKeyByte = (byte) base;
                        Object[] nameOut = new Object[1];
                        decodeName(base, nameKeyByte, (byte) nameKeyByte, nameOut);
                        method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                        methods.put(1146700402, method);
                    }
                    ((Method) method).invoke(null, callArgs);
                    continue;
                } catch (Throwable thrown) {
                    error = thrown;
                }
                break;
            }
            // Method.invoke wraps a failure of the invoked method in an exception whose cause is
            // the real error, so the cause is thrown when present.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * args[0] is the instance and args[1] the requested coordinate mode.
     */
    private static Object handleDispatch(Object[] args) {
        KeyGenerator2 instance = (KeyGenerator2) args[0];
        int mode = ((Number) args[1]).intValue();
        int counter = lastIndex + 69;
        int next = counter % 128;
        nextIndex = next;
        if ((counter % 2 == 0 ? 67 : 65) == 65) {
            // On this branch only mode 2, the value the constructor stores in coordinateSystem,
            // can yield TRUE.
            if (mode != 2) {
                return Boolean.FALSE;
            }
            next += 79;
            lastIndex = next % 128;
            if ((next % 2 != 0 ? 98 : 66) != 98) {
                return Boolean.TRUE;
            }
            try {
                int unused = 29 / 0;
                return Boolean.TRUE;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey randomElement(SecureRandom secureRandom) {
        // Limbs.dispatch with no arguments supplies the int array that is then passed with the
        // random source to FieldOps.dispatch; the last argument is the current time truncated to
        // int.
        int[] words = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{secureRandom, words}, -1893183587, 1893183595, (int) System.currentTimeMillis());
        // The filled word array becomes the new element's value.
        SegmentElement result = new SegmentElement(words);
        int nextNum = nextIndex + 5;
        lastIndex = nextNum % 128;
        if ((nextNum % 2 == 0 ? 1 : 0) != 0) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final KeyPair2 getInfinity() {
        int last = lastIndex;
        int nextNum = last + 121;
        nextIndex = nextNum % 128;
        int parity = nextNum % 2;
        // The same instance is returned on every call for a given object, so callers share one
        // infinity value.
        ChainResolver res = this.chain;
        int nextNum2 = last + 51;
        nextIndex = nextNum2 % 128;
        int parity2 = nextNum2 % 2;
        return res;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y) {
        // A new pair bound to this object is created on each call.
        ChainResolver chainResolver = new ChainResolver(this, x, y);
        int nextNum = nextIndex + 49;
        lastIndex = nextNum % 128;
        int parity = nextNum % 2;
        return chainResolver;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger bigInteger) {
        // Used by the constructor to wrap each decoded coefficient.
        SegmentElement result = new SegmentElement(bigInteger);
        int nextNum = lastIndex + 115;
        nextIndex = nextNum % 128;
        int parity = nextNum % 2;
        return result;
    }

    @Override
    public final int getFieldSize() {
        int nextNum = nextIndex + 63;
        lastIndex = nextNum % 128;
        if ((nextNum % 2 != 0 ? 22 : 89) == 89) {
            // Bit length of the modulus: for example, a modulus of 7 (binary 111) gives 3.
            int bitLength = modulus.bitLength();
            int nextNum2 = nextIndex + 81;
            lastIndex = nextNum2 % 128;
            if ((nextNum2 % 2 != 0 ? 27 : 66) == 66) {
                return bitLength;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        modulus.bitLength();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean supportsCoordinateSystem(int mode) {
        // The boxed Boolean from dispatch is unboxed here, so dispatch must not return null.
        return (Boolean) dispatch(new Object[]{this, Integer.valueOf(mode)}, 1772867399, -1772867399, mode);
    }

    @Override
    public final Context2 cloneCurve() {
        // Returns a fresh instance whose constructor decodes the parameters again; nothing is
        // copied from this object.
        KeyGenerator2 copy = new KeyGenerator2();
        int nextNum = nextIndex + 61;
        lastIndex = nextNum % 128;
        if ((nextNum % 2 != 0 ? 0 : 1) != 1) {
            try {
                int unused = 62 / 0;
                return copy;
            } catch (Throwable e) {
                throw e;
            }
        }
        return copy;
    }

    public KeyGenerator2() {
        // Must come first; the chain field initializer runs only after this returns.
        super(modulus);
        // These platform calls with zero or empty arguments contribute fixed terms to the length,
        // offset and shift passed to decode.
        int aLength = 40 - View.combineMeasuredStates(0, 0);
        int aOffset = 158 - TextUtils.lastIndexOf("", '0');
        int aShift = 12 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] aOut = new Object[1];
        decode(aLength, "",
                aOffset, true, aShift, aOut);
        // The decoded text is interned, then Codec.decode converts it to the raw bytes of the
        // parameter.
        byte[] aBytes = Codec.decode(((String) aOut[0]).intern());
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a single byte 0xFF
        // gives 255 rather than -1.
        coefficientA = fromBigInteger(new BigInteger(1, aBytes));
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int bLength = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 39;
        int bOffset = View.resolveSizeAndState(0, 0, 0) + 150;
        int bShift = 2 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        Object[] bOut = new Object[1];
        decode(bLength, "",
                bOffset, true, bShift, bOut);
        byte[] bBytes = Codec.decode(((String) bOut[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, bBytes));
        int orderLength = 42 - (ViewConfiguration.getTapTimeout() >> 16);
        int orderOffset = 143 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int orderShift = 12 - MotionEvent.axisFromString("");
        Object[] orderOut = new Object[1];
        decode(orderLength, "",
                orderOffset, true, orderShift, orderOut);
        byte[] orderBytes = Codec.decode(((String) orderOut[0]).intern());
        // Order stays a plain BigInteger, unlike the two coefficients, which go through
        // fromBigInteger.
        order = new BigInteger(1, orderBytes);
        // Cofactor is fixed at one.
        cofactor = BigInteger.valueOf(1L);
        // Matches the only mode handleDispatch accepts on its returning branch.
        coordinateSystem = 2;
    }

    // Builds a reflective method name from the byte table.
    private static void decodeName(short base, int lengthKey, int indexKey, Object[] out) {
        // The first byte is 109 minus base; each later byte adds the next table entry to the
        // running value, so the table holds differences between consecutive bytes.
        int value = 109 - base;
        byte[] table = keyBytes;
        int tableIndex = 3 - indexKey * 3;
        // A lengthKey of 0 gives a one-byte result, so the loop exits after its first write
        // without reading the table.
        int size = 1 - lengthKey * 3;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int position;
        if (table == null) {
            // With no table, the starting index is folded into the first value.
            value += tableIndex;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            int nextPosition = position + 1;
            if (position == last) {
                // This String constructor sets each char's high byte to 0, so every char equals
                // its byte masked with 0xFF.
                out[0] = new String(bytes, 0);
                return;
            }
            tableIndex++;
            value = table[tableIndex] + value;
            position = nextPosition;
        }
    }

    /**
     * The unchecked cast is erased at runtime, so the original throwable is thrown unchanged; the
     * return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

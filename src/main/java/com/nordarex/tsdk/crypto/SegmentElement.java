/*
 * Represents one element of a prime field and implements the field arithmetic of the parent
 * element type. Each element holds a limb array in digits. Arithmetic methods get a fresh limb
 * array from Limbs.dispatch, fill it through FieldOps.dispatch using fixed integer pairs that pick
 * the operation, and wrap it in a new SegmentElement. hashCode, sqrt and isOne go through the
 * static dispatch method, which picks a branch from its two integer arguments. The class
 * initializer must finish first, because it builds the modulus with decodeString, and that depends
 * on state set by bootstrap and initFlags.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Field element backed by an int[] limb array and reduced modulo {@link #modulus}.
 */
public final class SegmentElement extends AsnPublicKey.PrimeElement {
    /**
     * Set once in the static initializer from decoded bytes; it bounds the BigInteger constructor
     * and supplies both hashCode and getFieldSize.
     */
    public static final BigInteger modulus;

    /**
     * Byte table that reverseDecode reads to build reflected method names; it is assigned only in
     * bootstrap.
     */
    private static byte[] encodedBytes;
    private static int decodeBase;

    /**
     * Character table used by decodeString; each entry is passed through a reflected call before
     * any lookup uses it.
     */
    private static char[] charTable;
    /**
     * Together with flagEnabled, this chooses which of the three decode loops in decodeString
     * runs; both are set only by initFlags.
     */
    private static boolean useReverse;
    private static boolean flagEnabled;

    /**
     * Counters that decodeString updates; like the guard counters, they stay in the range 0 to
     * 127.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Passed to a reflected call whose integer result is the shift subtracted from every decoded
     * character.
     */
    private static int layoutSeed;

    // Counters driving the opaque branch predicates.
    private static int guardA;
    private static int guardB;

    static {
        // bootstrap and initFlags must run before decodeString, which reads charTable, the two
        // flags and layoutSeed, and through reverseDecode reads encodedBytes.
        bootstrap();
        stateA = 0;
        stateB = 1;
        guardA = 0;
        guardB = 1;
        initFlags();
        // Color.green(0) takes the green byte of color 0, which is 0, so key is 127.
        int key = 127 - Color.green(0);
        Object[] result = new Object[1];
        decodeString(null, "",
                null, key, result);
        // The decoded text is interned and converted to bytes, and those bytes give the modulus.
        byte[] modulusBytes = ByteStrings.decode(((String) result[0]).intern());
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so the modulus is never
        // negative.
        modulus = new BigInteger(1, modulusBytes);
        int next = guardA + 21;
        guardB = next % 128;
        int unused = next % 2;
    }

    /**
     * Limb representation of the value; the protected constructor stores the array it is given by
     * reference, without copying it.
     */
    protected int[] digits;

    /**
     * The selector evaluates to {@code ihi + ilo}: 1 computes the square root,
     * 2 computes the hash code, anything else tests for one.
     */
    public static Object dispatch(Object[] args, int ihi, int ilo, int id) {
        // id never changes the selector: checking all eight bit combinations of ihi, ilo and id,
        // the weighted sum of the mixed terms per bit equals ihi plus ilo. For example, ihi 1, ilo
        // 0, id 1 gives 765 minus 1528 plus 764, which is 1.
        int mask = ~id;
        int idOnly = ~(mask | ihi);
        int hiOnly = ~(~ihi | ilo);
        int selector = ihi * 765
                + ilo * -1527
                + (ilo | idOnly) * 764
                + (~(mask | ilo) | hiOnly) * -1528
                + (~(ihi | ~ilo) | hiOnly | idOnly) * 764;
        Object result;
        // Worked selectors: sqrt passes -1703584826 and 1703584827, which sum to 1. hashCode
        // passes -404990620 and 404990622, which sum to 2. isOne passes a pair summing to 0, so it
        // reaches the first branch.
        if (selector != 1) {
            if (selector != 2) {
                SegmentElement segment = (SegmentElement) args[0];
                // Each counter update adds a constant and takes the result modulo 128, so the
                // counter stays in 0 to 127; the parity kept in unused is never read.
                int next = guardB + 79;
                guardA = next % 128;
                int unused = next % 2;
                // Uses the same Limbs pair as the second early-return test in mixDigits, so isOne
                // and that test give the same answer for the same digits.
                boolean one = (Boolean) Limbs.dispatch(new Object[]{segment.digits},
                        739134457, -739134452, (int) System.currentTimeMillis());
                int step = guardB + 107;
                guardA = step % 128;
                int unusedStep = step % 2;
                result = one;
            } else {
                SegmentElement segment = (SegmentElement) args[0];
                int next = guardA + 59;
                guardB = next % 128;
                int hash;
                int limbHash;
                // Both arms compute the same two values, so the counter's parity does not affect
                // the hash.
                if ((next % 2 == 0 ? 38 : 41) != 41) {
                    hash = modulus.hashCode();
                    limbHash = ByteArrays.hashCode(segment.digits,
                            5);
                } else {
                    hash = modulus.hashCode();
                    limbHash = ByteArrays.hashCode(segment.digits,
                            5);
                }
                // Mixes the modulus hash into the limb hash; every element shares the modulus, so
                // only the limbs tell elements apart.
                result = limbHash ^ hash;
            }
        } else {
            // Selector 1 computes the square root; the result is either an element or null.
            result = mixDigits(args);
        }
        return result;
    }

    /**
     * Decodes an obfuscated string into {@code out[0]}.
     */
    private static void decodeString(String text, String encoded, int[] codes, int key, Object[] out) {
        // Builds the output one character at a time from a source array read in reverse: it looks
        // up the source value offset by key in the character table, subtracts shift, and stores
        // the result in out[0] as a String. Any failure from the reflected calls is rethrown as it
        // stands, without being declared.
        try {
            byte[] bytes = (byte[]) (encoded != null ? encoded.getBytes("") : encoded);
            Object chars;
            // A null text leaves chars null; a non-null text is turned into a char array that only
            // the codes path could use.
            if ((text != null ? 85 : 46) != 85) {
                chars = text;
            } else {
                int next = stateB + 9;
                stateA = next % 128;
                if (next % 2 != 0) {
                    text.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                chars = text.toCharArray();
            }
            char[] textChars = (char[]) chars;
            // Holds position and limit; the same object is passed as both arguments of the
            // reflected step call, so that call can read and update the loop position.
            LoopState state = new LoopState();
            char[] table = SegmentElement.charTable;
            Throwable failure;
            decode: {
                // The character table is translated entry by entry into a new array, and the rest
                // of the method reads that array in place of charTable.
                if (table != null) {
                    int next = stateA + 67;
                    int mod = next % 128;
                    stateB = mod;
                    int length;
                    char[] mapped;
                    int index;
                    if (next % 2 == 0) {
                        length = table.length;
                        mapped = new char[length];
                        index = 1;
                    } else {
                        length = table.length;
                        mapped = new char[length];
                        index = 0;
                    }
                    mod += 119;
                    stateA = mod % 128;
                    int unused = mod % 2;
                    for (; index < length; index++) {
                        char c = table[index];
                        char charValue;
                        try {
                            Object[] callArgs = {(int) c};
                            Map methods = ReflectionCache.methods;
                            // Methods resolved by reflection are cached in ReflectionCache.methods
                            // under a fixed integer key, so the class lookup and name decode
                            // happen only on the first call.
                            Object method = methods.get(437526885);
                            if (method == null) {
                                // The class key and the other two arguments to loadClass are
                                // derived from results of platform calls.
                                int classKey = (ViewConfiguration.getWindowTouchSlop() >> 8) + 51;
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class type = (Class) ReflectionCache.loadClass(classKey,
                                        (char) (15255
                                        - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                        (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 424);
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                reverseDecode(zero, zeroCopy, (byte) (zeroCopy + 3), name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(437526885, method);
                            }
                            // The target is static, so invoke gets a null receiver and one boxed
                            // int; the result is unboxed as a Character.
                            charValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            // Jumps out of the whole decode block to the shared rethrow code
                            // below.
                            failure = e;
                            break decode;
                        }
                        mapped[index] = charValue;
                    }
                    table = mapped;
                }
                // The shift comes from a reflected static method applied to layoutSeed, and is
                // resolved once per decode call.
                int layoutSeed = SegmentElement.layoutSeed;
                int shift;
                try {
                    Object[] callArgs = {layoutSeed};
                    Map methods = ReflectionCache.methods;
                    Object method = methods.get(-1505531103);
                    if (method == null) {
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class type = (Class) ReflectionCache.loadClass((elapsedRealtimeNanos < 0L ? -1
                                : elapsedRealtimeNanos == 0L ? 0 : 1) + 41,
                                (char) (-1 - android.os.Process.getGidForName("")),
                                1151 - android.os.Process.getGidForName(""));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] name = new Object[1];
                        reverseDecode(zero, zeroCopy, (byte) zeroCopy, name);
                        method = type.getMethod((String) name[0], int.class);
                        methods.put(-1505531103, method);
                    }
                    shift = (Integer) ((Method) method).invoke(null, callArgs);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // With the values initFlags sets, flagEnabled is true, so this block is skipped
                // and the byte path at the end runs. The reversed text path runs only when
                // flagEnabled is false and useReverse is true; otherwise the int codes path runs.
                if ((flagEnabled ? 34 : 80) != 34) {
                    if (useReverse) {
                        int next = stateB + 27;
                        stateA = next % 128;
                        int unused = next % 2;
                        // The output is as long as the source, and limit in state records that
                        // length.
                        char[] decoded = new char[state.limit = textChars.length];
                        state.position = 0;
                        while (true) {
                            int position = state.position;
                            int limit = state.limit;
                            if ((position < limit ? 1 : 0) != 1) {
                                out[0] = new String(decoded);
                                return;
                            }
                            int step = stateA + 61;
                            stateB = step % 128;
                            int unusedStep = step % 2;
                            limit--;
                            // Because limit is decremented before indexing, position 0 of a
                            // three-character source reads index 2, position 1 reads index 1, and
                            // so on, which reverses the order.
                            decoded[position] = (char) (table[textChars[limit
                                    - position] - key] - shift);
                            try {
                                // Position is not incremented inside this loop; the only step that
                                // can move state.position on is this reflected call that receives
                                // state.
                                Object[] callArgs = new Object[2];
                                callArgs[1] = state;
                                callArgs[0] = state;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(1644889849);
                                if (method == null) {
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class type = (Class) ReflectionCache.loadClass((uptimeMillis < 0L ? -1
                                            : uptimeMillis == 0L ? 0 : 1) + 32,
                                            (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 60899),
                                            TextUtils.lastIndexOf("", '0') + 1229);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    reverseDecode(zero, zeroCopy, (byte) (zeroCopy + 2), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    methods.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    // This path reads int codes and moves its own position forward with
                    // position++, writing it back to state at the top of each pass.
                    char[] decoded = new char[state.limit = codes.length];
                    int position = 0;
                    while (true) {
                        state.position = position;
                        position = state.position;
                        int limit = state.limit;
                        if ((position < limit ? 77 : 80) != 77) {
                            out[0] = new String(decoded);
                            return;
                        }
                        limit--;
                        // Here key is subtracted from the code, while the byte path adds key to a
                        // signed byte value.
                        decoded[position] = (char) (table[codes[limit - position] - key] - shift);
                        position++;
                    }
                }
                // Byte path: it reverses the encoded bytes in the same way and, like the text
                // path, relies on the reflected step call to advance state.position.
                char[] decoded = new char[state.limit = bytes.length];
                state.position = 0;
                while (true) {
                    int position = state.position;
                    int limit = state.limit;
                    if (position >= limit) {
                        out[0] = new String(decoded);
                        return;
                    }
                    limit--;
                    // Java bytes are signed, so key is added to a value between -128 and 127
                    // before the table lookup.
                    decoded[position] = (char) (table[bytes[limit
                            - position] + key] - shift);
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = state;
                        callArgs[0] = state;
                        Map methods = ReflectionCache.methods;
                        Object method = methods.get(1644889849);
                        if (method == null) {
                            int classKey = 33 - Drawable.resolveOpacity(0, 0);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class type = (Class) ReflectionCache.loadClass(classKey,
                                    (char) (60901 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                    TextUtils.getCapsMode("", 0, 0) + 1228);
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            reverseDecode(zero, zeroCopy, (byte) (zeroCopy + 2), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(1644889849, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable e) {
                        failure = e;
                        // Leaving the loop also leaves the decode block, so control falls through
                        // to the rethrow code with failure set.
                        break;
                    }
                }
            }
            // Method.invoke wraps an exception thrown by its target in InvocationTargetException,
            // so the cause is thrown first when there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Rethrows through a generic cast, so checked exceptions pass without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns a square root of the element, or null when the candidate's square
     * does not match the element.
     */
    private static Object mixDigits(Object[] args) {
        // Square-root path for dispatch selector 1; args[0] is the element whose root is taken.
        SegmentElement segment = (SegmentElement) args[0];
        int next = guardB + 89;
        guardA = next % 128;
        int unused = next % 2;
        int[] digits = segment.digits;
        // The first Limbs pair is the one isZero uses and the second is the one isOne uses, so
        // zero and one are returned as they are, with no computation.
        if ((!((Boolean) Limbs.dispatch(new Object[]{digits}, 1951421750,
                -1951421746, (int) System.currentTimeMillis())).booleanValue() ? 61 : 83) != 61
                || (((Boolean) Limbs.dispatch(new Object[]{digits}, 739134457,
                -739134452, (int) System.currentTimeMillis())).booleanValue() ? 23 : 10) == 23) {
            return segment;
        }
        int[] work = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        // work becomes digits squared and then digits squared times digits, the same operations
        // that square() and multiply() use.
        FieldOps.dispatch(new Object[]{digits, work}, -1931818108, 1931818109, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{work, digits, work}, -3989520, 3989520, (int) System.currentTimeMillis());
        int[] candidate = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        // Alternates the selector pair that takes an Integer count with a multiply. The counts
        // double from 2 to 64 and swap candidate and work as source and target, building a longer
        // power of the input from the powers already computed.
        FieldOps.dispatch(new Object[]{work, Integer.valueOf(2), candidate}, 1974099714, -1974099701, 2);
        FieldOps.dispatch(new Object[]{candidate, work, candidate}, -3989520, 3989520, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{candidate, Integer.valueOf(4), work}, 1974099714, -1974099701, 4);
        FieldOps.dispatch(new Object[]{work, candidate, work}, -3989520, 3989520, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{work, Integer.valueOf(8), candidate}, 1974099714, -1974099701, 8);
        FieldOps.dispatch(new Object[]{candidate, work, candidate}, -3989520, 3989520, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{candidate, Integer.valueOf(16), work}, 1974099714, -1974099701, 16);
        FieldOps.dispatch(new Object[]{work, candidate, work}, -3989520, 3989520, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{work, Integer.valueOf(32), candidate}, 1974099714, -1974099701, 32);
        FieldOps.dispatch(new Object[]{candidate, work, candidate}, -3989520, 3989520, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{candidate, Integer.valueOf(64), work}, 1974099714, -1974099701, 64);
        FieldOps.dispatch(new Object[]{work, candidate, work}, -3989520, 3989520, (int) System.currentTimeMillis());
        // Squares the chain, multiplies by the input, applies the counted step with 29, and then
        // squares the candidate into work so it can be checked.
        FieldOps.dispatch(new Object[]{work, candidate}, -1931818108, 1931818109, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{candidate, digits, candidate}, -3989520, 3989520, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{candidate, Integer.valueOf(29), candidate}, 1974099714, -1974099701, 29);
        FieldOps.dispatch(new Object[]{candidate, work}, -1931818108, 1931818109, (int) System.currentTimeMillis());
        // Uses the same limb comparison pair as equals, checking whether the candidate squared
        // equals the input.
        if ((Boolean) Limbs.dispatch(new Object[]{digits, work}, 1711267014,
                -1711266995, (int) System.currentTimeMillis())) {
            // A verified root is wrapped without copying; when the check fails, the method returns
            // null to say there is no root.
            return new SegmentElement(candidate);
        }
        int step = guardA + 59;
        guardB = step % 128;
        if (step % 2 == 0) {
            try {
                int trap = 56 / 0;
                return null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    /** Initialize all static flag variables at class load time. */
    static void initFlags() {
        // Runs from the static initializer before the first decodeString call; these are the only
        // places that write these fields.
        useReverse = true;
        flagEnabled = true;
        layoutSeed = 1517327183;
        charTable = new char[]{};
    }

    @Override
    public final int hashCode() {
        // The pair sums to 2, so dispatch returns the limb hash mixed with the modulus hash; equal
        // digits with a deterministic limb hash give equal hash codes.
        return ((Integer) dispatch(new Object[]{this}, -404990620, 404990622, System.identityHashCode(this)))
                .intValue();
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares digits through Limbs rather than by reference, so two distinct objects with the
        // same limbs are equal.
        int counter = SegmentElement.guardB;
        int next = counter + 95;
        int mod = next % 128;
        guardA = mod;
        if ((next % 2 != 0 ? 56 : 3) != 56) {
            // Identity short-circuit, so comparing an element with itself needs no limb
            // comparison.
            if (obj == this) {
                int step = counter + 3;
                guardA = step % 128;
                int unused = step % 2;
                return true;
            }
            // Anything that is not a SegmentElement, including null, falls through to return
            // false.
            if ((!(obj instanceof SegmentElement) ? 95 : 88) != 95) {
                SegmentElement other = (SegmentElement) obj;
                // Same comparison pair that mixDigits uses to check a square root.
                boolean same = (Boolean) Limbs.dispatch(new Object[]{digits,
                        other.digits}, 1711267014, -1711266995, (int) System.currentTimeMillis());
                int step = SegmentElement.guardB + 35;
                guardA = step % 128;
                int unused = step % 2;
                return same;
            }
            mod += 125;
            SegmentElement.guardB = mod % 128;
            int unused = mod % 2;
            return false;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey sqrt() {
        // The pair sums to 1, so this returns the root from mixDigits, which may be null when the
        // element has no square root.
        return (AsnPublicKey) dispatch(new Object[]{this}, -1703584826, 1703584827, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey invert() {
        // Inverts into a fresh limb array; the selector pair is shared with the first step of
        // divide.
        int[] result = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{digits, result}, 1659828324, -1659828318, (int) System.currentTimeMillis());
        SegmentElement segment = new SegmentElement(result);
        int next = guardB + 113;
        guardA = next % 128;
        int unused = next % 2;
        return segment;
    }

    @Override
    public final AsnPublicKey square() {
        int[] result = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{digits, result}, -1931818108, 1931818109, (int) System.currentTimeMillis());
        SegmentElement segment = new SegmentElement(result);
        int next = guardB + 3;
        guardA = next % 128;
        int unused = next % 2;
        return segment;
    }

    @Override
    public final AsnPublicKey negate() {
        int[] result = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{digits, result}, 518683631, -518683629, (int) System.currentTimeMillis());
        SegmentElement segment = new SegmentElement(result);
        int next = guardA + 35;
        guardB = next % 128;
        int unused = next % 2;
        return segment;
    }

    @Override
    public final AsnPublicKey divide(AsnPublicKey value) {
        int[] result = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        // Division is the inverse of the divisor multiplied by this element. The cast means a
        // divisor of any other element type throws ClassCastException.
        FieldOps.dispatch(new Object[]{((SegmentElement) value).digits, result}, 1659828324, -1659828318,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{result, digits, result}, -3989520, 3989520, (int) System.currentTimeMillis());
        SegmentElement segment = new SegmentElement(result);
        int next = guardA + 23;
        guardB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return segment;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey multiply(AsnPublicKey value) {
        int[] result = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        // Multiplies both limb arrays into result; the argument must be a SegmentElement.
        FieldOps.dispatch(new Object[]{digits, ((SegmentElement) value).digits, result}, -3989520, 3989520,
                (int) System.currentTimeMillis());
        SegmentElement segment = new SegmentElement(result);
        int next = guardA + 43;
        guardB = next % 128;
        if ((next % 2 == 0 ? 30 : 83) == 83) {
            return segment;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey subtract(AsnPublicKey value) {
        int[] result = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        // Subtracts the argument's limbs from this element's limbs into a fresh array, with this
        // element as the left operand.
        FieldOps.dispatch(new Object[]{digits, ((SegmentElement) value).digits, result}, -568222864, 568222869,
                (int) System.currentTimeMillis());
        SegmentElement segment = new SegmentElement(result);
        int next = guardA + 77;
        guardB = next % 128;
        int unused = next % 2;
        return segment;
    }

    @Override
    public final AsnPublicKey addOne() {
        int[] result = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        // Uses a single-input FieldOps pair that takes only this element's digits and a fresh
        // result array.
        FieldOps.dispatch(new Object[]{digits, result}, 2082851205, -2082851190, (int) System.currentTimeMillis());
        SegmentElement segment = new SegmentElement(result);
        int next = guardB + 5;
        guardA = next % 128;
        if ((next % 2 != 0 ? 51 : 5) == 5) {
            return segment;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey add(AsnPublicKey value) {
        int[] result = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
        // Adds the two limb arrays into a fresh array; neither operand is changed.
        FieldOps.dispatch(new Object[]{digits, ((SegmentElement) value).digits, result}, -313700254, 313700257,
                (int) System.currentTimeMillis());
        SegmentElement segment = new SegmentElement(result);
        int next = guardB + 117;
        guardA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return segment;
        }
        try {
            int trap = 35 / 0;
            return segment;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int getFieldSize() {
        int next = guardA + 15;
        guardB = next % 128;
        int unused = next % 2;
        // Size of the field in bits, taken from the modulus and not from the limb array.
        int bitLength = modulus.bitLength();
        int step = guardB + 103;
        guardA = step % 128;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            return bitLength;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final BigInteger toBigInteger() {
        int next = guardA + 95;
        guardB = next % 128;
        BigInteger value;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            // Both arms perform the same conversion of the limbs to a BigInteger.
            value = (BigInteger) Limbs.dispatch(new Object[]{digits}, -132127564,
                    132127573, (int) System.currentTimeMillis());
        } else {
            value = (BigInteger) Limbs.dispatch(new Object[]{digits}, -132127564,
                    132127573, (int) System.currentTimeMillis());
            try {
                int trap = 25 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    @Override
    public final boolean testBitZero() {
        int next = guardA + 41;
        guardB = next % 128;
        int unused = next % 2;
        // Returns true only when the Limbs result is exactly 1; any other value gives false.
        if ((((Integer) Limbs.dispatch(new Object[]{digits}, -1232004113,
                1232004121, (int) System.currentTimeMillis())).intValue() == 1 ? 31 : 89) != 31) {
            int step = guardB + 109;
            guardA = step % 128;
            int unusedStep = step % 2;
            return false;
        }
        int step = guardB + 115;
        guardA = step % 128;
        int unusedStep = step % 2;
        return true;
    }

    @Override
    public final boolean isOne() {
        // The pair sums to 0, so dispatch checks the limbs with the Limbs pair that tests for one.
        return (Boolean) dispatch(new Object[]{this}, -2118838817, 2118838817, System.identityHashCode(this));
    }

    @Override
    public final boolean isZero() {
        int next = guardA + 35;
        guardB = next % 128;
        if ((next % 2 == 0 ? 0 : 1) == 1) {
            // Uses the same Limbs pair as the zero test in mixDigits.
            return (Boolean) Limbs.dispatch(new Object[]{digits}, 1951421750,
                    -1951421746, (int) System.currentTimeMillis());
        }
        ((Boolean) Limbs.dispatch(new Object[]{digits}, 1951421750, -1951421746,
                (int) System.currentTimeMillis())).booleanValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    protected SegmentElement(int[] digits) {
        // Stores the caller's array by reference, so the caller must not write to it afterwards;
        // the arithmetic methods pass only arrays they have just filled.
        this.digits = digits;
    }

    public SegmentElement() {
        // Starts from the limb array that Limbs.dispatch produces for this pair, the same call the
        // arithmetic methods use for their result buffers.
        this.digits = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                (int) System.currentTimeMillis());
    }

    public SegmentElement(BigInteger bigInteger) {
        // Accepts only values from 0 up to modulus minus 1; for example, the modulus itself fails
        // the compareTo test and is rejected.
        if (bigInteger != null && bigInteger.signum() >= 0 && bigInteger.compareTo(modulus) < 0) {
            this.digits = (int[]) FieldOps.dispatch(new Object[]{bigInteger}, -1592588068, 1592588079,
                    (int) System.currentTimeMillis());
            return;
        }
        // Null, negative and out-of-range inputs all reach this point and throw
        // IllegalArgumentException with a decoded message.
        int key = TextUtils.lastIndexOf("", '0', 0) + 128;
        Object[] result = new Object[1];
        decodeString(null, "",
                null, key, result);
        String message = ((String) result[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Decodes a reflected method name into {@code output[0]}.
     */
    private static void reverseDecode(byte first, short second, short third, Object[] output) {
        // Produces a byte array of length 1 minus three times first. Each byte is a running value
        // that starts at 106 minus third, and every later byte lowers that value by the next entry
        // of encodedBytes.
        int pos = second * 2 + 4;
        byte[] table = encodedBytes;
        int keyLen = 1 - first * 3;
        int shiftVal = 106 - third;
        byte[] decoded = new byte[keyLen];
        int limit = keyLen - 1;
        int idx;

        // Without a table, the start value is lowered by pos as well and pos moves forward one
        // place.
        if (table == null) {
            int temp = pos;
            idx = 0;
            pos++;
            shiftVal += -temp;
        } else {
            idx = 0;
        }

        while (true) {
            decoded[idx] = (byte) shiftVal;

            if (idx == limit) {
                // The hibyte constructor of String puts 0 in the high byte of every char, so each
                // byte becomes one character.
                output[0] = new String(decoded, 0);
                return;
            }

            idx++;
            byte keyByte = table[pos];
            pos++;
            shiftVal += -keyByte;
        }
    }

    static void bootstrap() {
        // Must run before reverseDecode reads encodedBytes; the static initializer calls it first.
        encodedBytes = new byte[]{};
        decodeBase = 210;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets any Throwable, checked or not, leave the method without
        // being wrapped; the declared return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

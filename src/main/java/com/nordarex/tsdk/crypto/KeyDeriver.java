/*
 * Rebuilds a curve point from an encoded coordinate and decrypts an error message used when that
 * fails. toKeyPair reads x and a selector bit from the bytes, adjusts x by comparing reduceKey(x)
 * with the context's a, and solves a quadratic in the field through pickCandidate. It then picks
 * one of the two roots by that bit and hands x and y to Context2.dispatch to build the KeyPair2.
 * The flow and decode counters are static shared state that each method steps modulo 128.
 * decodeString and decodeBytes rebuild text at run time, with round steps done by reflective
 * methods kept in ReflectionCache.methods.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;
import java.util.Random;

/**
 * Has only static members; the abstract modifier only stops instances from being made.
 */
public abstract class KeyDeriver {
    /**
     * decodeCounter and decodeState are stepped modulo 128 only inside decodeString, so they stay
     * in the range 0 to 127.
     */
    private static int decodeCounter = 0;
    private static int decodeState = 1;
    /**
     * flowCounter and flowState are shared by toKeyPair, pickCandidate and reduceKey, and each
     * step keeps them in 0 to 127.
     */
    private static int flowCounter = 0;
    private static int flowState = 1;
    /**
     * Round keys for decodeString; key0 and key3 are used as they are, while key1 and key2 are
     * first XORed with a long constant and cut back to a char.
     */
    private static char key0 = '\u465c';
    private static char key1 = '\uf1cf';
    private static char key2 = '\uf690';
    private static char key3 = '\ubf6c';
    /**
     * Source table for decodeBytes, filled in the static initializer.
     */
    private static byte[] encodedBytes;
    private static int byteSeed;

    // Rebuilds a point from its encoded x coordinate; the lowest bit of the input selects the y solution.
    public static KeyPair2 toKeyPair(Context2 context, byte[] encoded) {
        // Only bit 0 of the last byte is kept, so tildeBit is always the field element zero or
        // one.
        AsnPublicKey tildeBit = context.fromBigInteger(BigInteger.valueOf(encoded[encoded.length - 1] & 1));
        // The signum of 1 makes the whole array read as a non-negative big-endian number.
        AsnPublicKey x = context.fromBigInteger(new BigInteger(1, encoded));
        // When reduceKey(x) is not a, x is replaced by x plus one before any root is sought.
        if (!reduceKey(x).equals(context.getA())) {
            // The parity locals in these counter steps are never read, so these blocks change only
            // the shared counters and not the point.
            int step = flowCounter + 81;
            flowState = step % 128;
            int parity = step % 2;
            x = x.addOne();
        }
        AsnPublicKey y;
        // With x zero the quadratic is skipped and y is the square root of the value that dispatch
        // returns for the context.
        if (x.isZero()) {
            int step = flowState + 33;
            flowCounter = step % 128;
            int parity = step % 2;
            y = ((AsnPublicKey) Context2.dispatch(new Object[]{context}, -1253589665, 1253589666,
                    System.identityHashCode(context))).sqrt();
        } else {
            // The right-hand side handed to pickCandidate is x + a + d * x^-2, where d is that
            // same dispatched value.
            AsnPublicKey candidate = pickCandidate(context,
                    x.square().invert()
                    .multiply((AsnPublicKey) Context2.dispatch(new Object[]{context}, -1253589665, 1253589666,
                    System.identityHashCode(context))).add(context.getA()).add(x));
            if (candidate != null) {
                int step = flowState + 87;
                flowCounter = step % 128;
                int parity = step % 2;
                // Of the roots z and z + 1, the one whose reduceKey value equals tildeBit is kept,
                // and y is x times that root.
                y = x.multiply(!reduceKey(candidate).equals(tildeBit) ? candidate.addOne() : candidate);
            } else {
                y = null;
            }
        }
        if (y != null) {
            // Builds the result from the plain integer forms of x and y.
            return (KeyPair2) Context2.dispatch(new Object[]{context, x.toBigInteger(), y.toBigInteger()}, 884193528,
                    -884193526, System.identityHashCode(context));
        }
        // Reached only when pickCandidate found no root; the message length adds 25 to the high
        // bits of the key repeat timeout.
        int messageLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 25;
        Object[] message = new Object[1];
        decodeString("", messageLength, message);
        throw new IllegalArgumentException(((String) message[0]).intern());
    }

    // Randomised search for a root of the quadratic; returns null when none exists.
    private static AsnPublicKey pickCandidate(Context2 context, AsnPublicKey beta) {
        // A zero beta has root zero, so it is returned at once on the even-step path.
        if (beta.isZero()) {
            int step = flowState + 73;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                return beta;
            }
            // Deliberately raises a NullPointerException on this path.
            throw null;
        }
        AsnPublicKey zero = context.fromBigInteger(StateCodes.STATE_0);
        // A fresh Random is used on each call, so the search path differs between calls even for
        // the same beta.
        Random random = new Random();
        int fieldSize = beta.getFieldSize();
        while (true) {
            // Draws a random t with up to fieldSize bits as the seed for one pass.
            AsnPublicKey t = context.fromBigInteger(new BigInteger(fieldSize, random));
            AsnPublicKey w = beta;
            AsnPublicKey z = zero;
            int i = 1;
            // Runs fieldSize - 1 rounds; each round squares z and adds w squared times t, while w
            // is squared and has beta added.
            while (true) {
                if (i > fieldSize - 1) {
                    // If w is not zero after all rounds, no root exists and null is returned.
                    if (!w.isZero()) {
                        return null;
                    }
                    // z is kept only when z squared plus z is not zero, meaning z is neither 0 nor
                    // 1; otherwise break draws a new t and retries.
                    if (!z.square().add(z).isZero()) {
                        int step = flowCounter + 79;
                        flowState = step % 128;
                        if (step % 2 != 0) {
                            return z;
                        }
                        // Deliberately raises a NullPointerException on this path.
                        throw null;
                    }
                    break;
                }
                int step = flowCounter + 125;
                flowState = step % 128;
                int parity = step % 2;
                AsnPublicKey wSquared = w.square();
                z = z.square().add(wSquared.multiply(t));
                w = wSquared.add(beta);
                i++;
            }
        }
    }

    // Adds the element to its repeated squarings, once per bit of the field size.
    private static AsnPublicKey reduceKey(AsnPublicKey element) {
        // Both steps read the same saved counter, so only the second write to flowState lasts.
        int counter = flowCounter;
        int first = counter + 37;
        flowState = first % 128;
        int firstParity = first % 2;
        int second = counter + 41;
        flowState = second % 128;
        int secondParity = second % 2;
        // Starting from the element, each of fieldSize - 1 rounds squares the result and adds the
        // element once more.
        int i = 1;
        AsnPublicKey result = element;
        while (i < element.getFieldSize()) {
            int before = flowState + 19;
            flowCounter = before % 128;
            int beforeParity = before % 2;
            // For fieldSize 3 the loop runs twice: r = e, then e^2 + e, then e^4 + e^2 + e.
            result = result.square().add(element);
            i++;
            int after = flowState + 115;
            flowCounter = after % 128;
            int afterParity = after % 2;
        }
        // An element of fieldSize 1 is returned unchanged because the loop body never runs.
        return result;
    }

    // Decrypts the string in 16-round blocks of two chars; the round steps run through cached reflective methods.
    private static void decodeString(String str, int length, Object[] out) {
        try {
            int step = decodeCounter + 33;
            decodeState = step % 128;
            int parity = step % 2;
            // Characters are read two at a time, so the input is expected to have even length.
            char[] encoded = str != null ? str.toCharArray() : null;
            // The cursor's index is advanced by the reflective method invoked after each block,
            // not by this loop.
            DecodeCursor cursor = new DecodeCursor();
            char[] decoded = new char[encoded.length];
            cursor.index = 0;
            char[] block = new char[2];
            blocks:
            while (true) {
                int index = cursor.index;
                if (index >= encoded.length) {
                    break;
                }
                block[0] = encoded[index];
                index++;
                block[1] = encoded[index];
                // Each block runs 16 rounds, with sum starting at 58224 and lowered by 40503 after
                // every round.
                int sum = 58224;
                int round = 0;
                Throwable failure;
                while (true) {
                    if (round >= 16) {
                        // After the last round the decoded pair is written at the block's start
                        // position.
                        int start = cursor.index;
                        decoded[start] = block[0];
                        decoded[start + 1] = block[1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methods = ReflectionCache.methods;
                            // Methods are looked up once per integer key and cached, so later
                            // calls skip loadClass and getMethod.
                            Object method = methods.get(575768547);
                            if (method == null) {
                                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class owner = (Class) ReflectionCache.loadClass(38
                                        - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                        (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                        1740 - KeyEvent.getDeadChar(0, 0));
                                byte offset = (byte) 0;
                                byte base = offset;
                                Object[] name = new Object[1];
                                decodeBytes(offset, base, base, name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(575768547, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            // A failure in the reflective call leaves the round loop and reaches
                            // the rethrow code after it.
                            failure = t;
                            break;
                        }
                        int advance = decodeCounter + 85;
                        decodeState = advance % 128;
                        int advanceParity = advance % 2;
                        continue blocks;
                    }
                    int roundStep = decodeState + 123;
                    decodeCounter = roundStep % 128;
                    int roundParity = roundStep % 2;
                    char right = block[1];
                    char left = block[0];
                    // Java precedence groups this as (left + sum) ^ ((left << 4) + key), which is
                    // then passed on with left >>> 5 and key0.
                    int mixed = left + sum ^ (left << 4) + (char) (int) (key1 ^ 0x8c7f1b8cf2d29489L);
                    int shifted = left >>> 5;
                    char firstKey = key0;
                    Map methods;
                    char newRight;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) firstKey;
                        args[2] = shifted;
                        args[1] = mixed;
                        args[0] = (int) right;
                        methods = ReflectionCache.methods;
                        Object method = methods.get(278554171);
                        if (method == null) {
                            int classId = TextUtils.indexOf("", '0', 0, 0) + 44;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class owner = (Class) ReflectionCache.loadClass(classId,
                                    (char) (52894 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                    339 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                            Class[] types = new Class[4];
                            Class<Integer> intType = int.class;
                            types[0] = intType;
                            types[1] = intType;
                            types[2] = intType;
                            types[3] = intType;
                            method = owner.getMethod("", types);
                            methods.put(278554171, method);
                        }
                        // The reflective step takes four ints (old right half, mixed value,
                        // shifted value, key) and returns the new right half as a Character.
                        newRight = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        failure = t;
                        break;
                    }
                    block[1] = newRight;
                    char oldLeft = block[0];
                    // The second half-round mixes the new right half with key2 and key3 and
                    // produces the new left half.
                    int mixedRight = newRight + sum ^ (newRight << 4) + (char) (int) (key2 ^ 0x8c7f1b8cf2d29489L);
                    int shiftedRight = newRight >>> 5;
                    char lastKey = key3;
                    char newLeft;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) lastKey;
                        args[2] = shiftedRight;
                        args[1] = mixedRight;
                        args[0] = (int) oldLeft;
                        // Reuses the methods map and cache key from the first half-round, so a
                        // method cached there is invoked again here.
                        Object method = methods.get(278554171);
                        if (method == null) {
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class owner = (Class) ReflectionCache.loadClass(44
                                    - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                    (char) (KeyEvent.keyCodeFromString("") + 52893),
                                    View.resolveSizeAndState(0, 0, 0) + 339);
                            Class[] types = new Class[4];
                            Class<Integer> intType = int.class;
                            types[0] = intType;
                            types[1] = intType;
                            types[2] = intType;
                            types[3] = intType;
                            method = owner.getMethod("", types);
                            methods.put(278554171, method);
                        }
                        newLeft = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        failure = t;
                        break;
                    }
                    block[0] = newLeft;
                    sum -= 40503;
                    round++;
                }
                // The cause is thrown when present, so an exception raised inside an invoked
                // method surfaces instead of its reflective wrapper.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // Only the first length chars of the decoded buffer become the output string.
            out[0] = new String(decoded, 0, length);
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves through sneakyThrow without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    static {
        encodedBytes = new byte[]{};
        byteSeed = 121;
    }

    /**
     * Builds count * 3 + 1 bytes in which each byte is the one before it plus the next source
     * byte; for count 2 that gives 7 bytes.
     */
    private static void decodeBytes(short count, byte offset, int base, Object[] out) {
        int length = count * 3 + 1;
        byte[] source = encodedBytes;
        // Reading starts at index offset * 2 + 4 in the source table.
        int index = offset * 2 + 4;
        int value = 110 - base * 4;
        byte[] result = new byte[length];
        int position = 0;
        // With no table the first value and index come from length and index instead of base.
        if (source == null) {
            value = length + index;
            index++;
        }
        while (true) {
            result[position] = (byte) value;
            if (++position == length) {
                // The String(byte[], int) constructor uses 0 as the high byte, so each byte
                // becomes one char in the range 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            value += source[index];
            index++;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

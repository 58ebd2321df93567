/*
 * Represents an element of a binary field of degree 283, held as an array of 64-bit words, and
 * implements the arithmetic contract of AsnPublicKey.WordElement. Each arithmetic method allocates
 * a fresh word array through FieldWordOps, fills it through FieldWordMath, and wraps it in a new
 * instance, so results never share storage with their inputs. The integer pairs passed to those
 * helpers select the operation. Most methods also advance two shared static counters modulo 128
 * and pick a path from their parity. A reflection-driven character decoder, with its byte-table
 * name builder, produces the message for rejected constructor input.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Field element of degree 283, backed by an array of 64-bit words.
 */
public final class BinaryFieldElement3 extends AsnPublicKey.WordElement {
    /**
     * Byte table read by buildName. initTables assigns it first in the static initializer, before
     * any decoding can run.
     */
    private static byte[] nameBytes = null;
    private static int nameKey;
    /**
     * Step counters advanced only by transform, each kept in 0..127 by the modulo 128 on every
     * update.
     */
    private static int decodeCounter;
    private static int decodeToggle;
    // Counters that drive the opaque branch checks
    private static int branchCounter;
    private static int branchToggle;
    /**
     * These three keys are each XORed with the same 64-bit constant in transform's output step;
     * the results are folded into every decoded character.
     */
    private static char decodeCharKey;
    private static long decodeLongKey;
    private static int decodeIntKey;
    /**
     * Word array owned by this instance. No method here reassigns it after construction, and every
     * operation writes its result into a newly allocated array.
     */
    private long[] words;

    static {
        // Runs before the counters and keys are set, so nameBytes exists before any instance can
        // reach transform or buildName.
        initTables();
        decodeCounter = 0;
        decodeToggle = 1;
        branchCounter = 0;
        branchToggle = 1;
        decodeCharKey = '\ufffb';
        decodeLongKey = -7857406271031558402L;
        decodeIntKey = 2000469758;
    }

    /**
     * Routes a single-element argument array to one of four behaviours. The selector depends only
     * on key and salt; noise has no effect on it. Callers pass System.identityHashCode as noise.
     */
    public static Object dispatch(Object[] args, int key, int salt, int noise) {
        // Checking all eight combinations of one bit each of key, salt and noise shows the
        // expression below equals key + salt. The noise terms cancel. For example, identity()
        // passes -1699353355 and 1699353356, so operation is 1.
        int notSalt = ~salt;
        int notNoise = ~noise;
        int mixed = ~(notSalt | key) | ~(notSalt | notNoise) | ~(notNoise | key);
        int notKey = ~key;
        // Mixed arithmetic yields the operation selector
        int operation = key * -589 + salt * 591 + (~(noise | (notKey | salt)) | mixed) * 590 + mixed * -1180
                + (~(notKey | notNoise) | ~(salt | notNoise)) * 590;
        Object result;
        // Operation 1 returns the element itself, 2 tests the low bit, 3 converts to BigInteger,
        // and every other value, including 0, goes to evaluateFlag.
        if (operation != 1) {
            int zero = 0;
            if (operation != 2) {
                if (operation != 3) {
                    result = evaluateFlag(args);
                } else {
                    // The element's words are handed to FieldWordOps, and its result is returned
                    // as the BigInteger value.
                    BinaryFieldElement3 element = (BinaryFieldElement3) args[0];
                    int counter = branchCounter + 51;
                    branchToggle = counter % 128;
                    int parity = counter % 2;
                    result = (BigInteger) FieldWordOps.performOperation(new Object[]{element.words}, -1800266601,
                            1800266607, (int) System.currentTimeMillis());
                    int nextCounter = branchToggle + 13;
                    branchCounter = nextCounter % 128;
                    int nextParity = nextCounter % 2;
                }
            } else if (((((BinaryFieldElement3) args[0]).words[0] & 1L) == 0L ? 1 : zero) != 1) {
                int counter = branchToggle + 37;
                branchCounter = counter % 128;
                int parity = counter % 2;
                result = Boolean.TRUE;
            } else {
                int counter = branchCounter + 97;
                branchToggle = counter % 128;
                int parity = counter % 2;
                result = Boolean.FALSE;
            }
        } else {
            result = identityOf(args);
        }
        return result;
    }

    // Decodes an obfuscated string into out[0]
    private static void transform(int shift, String keyText, String tableText, String input, char mask, Object[] out) {
        // Every Throwable raised in the body, checked or not, leaves through rethrow unchanged, so
        // the method needs no throws clause.
        try {
            int counter = decodeCounter;
            int next = counter + 87;
            decodeToggle = next % 128;
            int parity = next % 2;
            Object source;
            if ((input != null ? 0 : 1) != 0) {
                source = input;
            } else {
                counter += 9;
                decodeToggle = counter % 128;
                if (counter % 2 == 0) {
                    input.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                source = input.toCharArray();
            }
            char[] inputChars = (char[]) source;
            char[] tableChars = (char[]) ((tableText != null ? 0 : 1) != 0 ? tableText : tableText.toCharArray());
            char[] keyChars = (char[]) (keyText != null ? keyText.toCharArray() : keyText);
            // The same state object is passed to every reflective call in the loop. Those calls
            // read and advance its fields, and the loop reads state.index and state.value back
            // after them.
            DecodeState state = new DecodeState();
            int keyLength = keyChars.length;
            char[] key = new char[keyLength];
            int tableLength = tableChars.length;
            char[] table = new char[tableLength];
            // The key and table are worked on as private copies. The edits below (key[0] XORed
            // with mask, table[2] raised by shift) and the per-round writes never touch the
            // caller's strings.
            System.arraycopy(keyChars, 0, key, 0, keyLength);
            System.arraycopy(tableChars, 0, table, 0, tableLength);
            key[0] ^= mask;
            table[2] += (char) shift;
            int length = inputChars.length;
            char[] output = new char[length];
            state.index = 0;
            // One round per input character. The output length always equals the input length.
            while (state.index < length) {
                int step = decodeToggle + 55;
                decodeCounter = step % 128;
                int stepParity = step % 2;
                Throwable failure;
                round: {
                    Map methods;
                    int first;
                    int second;
                    try {
                        Object[] args = {state};
                        // Resolved methods are cached in the shared map under fixed integer keys,
                        // so each class load and getMethod lookup happens at most once per key
                        // across all calls.
                        methods = ReflectionCache.methods;
                        Object method = methods.get(353130590);
                        if (method == null) {
                            float value = TypedValue.complexToFloat(0);
                            Class owner = (Class) ReflectionCache.loadClass((value > 0.0F ? 1
                                    : value == 0.0F ? 0 : -1) + 53,
                                    (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                    1053 - TextUtils.indexOf("", "", 0));
                            byte base = (byte) nameBytes[0];
                            byte half = (byte) base;
                            Object[] name = new Object[1];
                            buildName(base, half, (byte) half, name);
                            method = owner.getMethod((String) name[0], Object.class);
                            methods.put(353130590, method);
                        }
                        // The results of the first two calls serve as indexes: first into table,
                        // and second into both key and table. They must therefore stay within
                        // those arrays' bounds.
                        first = (Integer) ((Method) method).invoke(null, args);
                        Object[] nextArgs = {state};
                        Object nextMethod = methods.get(-691465544);
                        if (nextMethod == null) {
                            Class owner = (Class) ReflectionCache.loadClass(52
                                    - (android.os.Process.myTid() >> 22),
                                    (char) (31654 - TextUtils.getOffsetAfter("", 0)), 2112 - TextUtils.indexOf("", '0'));
                            byte base = nameBytes[0];
                            byte half = (byte) base;
                            Object[] name = new Object[1];
                            buildName((byte) (base + 1), half, (byte) half, name);
                            nextMethod = owner.getMethod((String) name[0], Object.class);
                            methods.put(-691465544, nextMethod);
                        }
                        second = (Integer) ((Method) nextMethod).invoke(null, nextArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break round;
                    }
                    // Only the first four key characters, selected by index % 4, feed this
                    // product. Each round advances the index, so the slot cycles 0, 1, 2, 3, 0.
                    int scrambled = key[state.index % 4] * 32718;
                    char tableChar = table[first];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) tableChar;
                        args[1] = scrambled;
                        args[0] = state;
                        Object method = methods.get(-661413683);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0, 0)
                                    + 40, (char) (TextUtils.indexOf("", '0', 0) + 46273),
                                    View.combineMeasuredStates(0, 0) + 1700);
                            byte base = (byte) nameBytes[0];
                            Object[] name = new Object[1];
                            buildName((byte) 53, base, (byte) base, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methods.put(-661413683, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break round;
                    }
                    int scrambledNext = key[second] * 32718;
                    char tableNext = table[first];
                    char result;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) tableNext;
                        args[0] = scrambledNext;
                        Object method = methods.get(902311227);
                        if (method == null) {
                            int classIndex = (ViewConfiguration.getLongPressTimeout() >> 16) + 49;
                            char classKey = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class owner = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                    (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 2982);
                            byte base = (byte) nameBytes[0];
                            Object[] name = new Object[1];
                            buildName((byte) 52, base, (byte) base, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methods.put(902311227, method);
                        }
                        result = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break round;
                    }
                    // The table entry at second is replaced and key[second] takes the new
                    // state.value, so later rounds read a table and key already altered by earlier
                    // ones.
                    table[second] = result;
                    char current = key[second] = state.value;
                    int index = state.index;
                    // Each output character XORs the current key character, the input character at
                    // the same index, and the three derived key values, truncated to 16 bits.
                    output[index] = (char) (int) (current ^ inputChars[index] ^ (decodeLongKey ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (decodeIntKey ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (decodeCharKey ^ 0x92f4e2a0773cbefeL));
                    state.index = index + 1;
                    continue;
                }
                // Method.invoke wraps exceptions from the target in an InvocationTargetException.
                // When a cause is present it is thrown instead, so callers see the target's own
                // exception.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            out[0] = new String(output);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Handles dispatch operation 1. It returns the argument element itself, not a copy, after
     * advancing both counters.
     */
    private static Object identityOf(Object[] args) {
        BinaryFieldElement3 element = (BinaryFieldElement3) args[0];
        int counter = branchCounter + 87;
        int toggle = branchToggle = counter % 128;
        int parity = counter % 2;
        int next = toggle + 97;
        branchCounter = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Handles every dispatch selector other than 1, 2 and 3. It passes the words to FieldWordOps
     * and returns its Boolean result. Both marker paths make the same call, and the counters
     * decide which return path follows.
     */
    private static Object evaluateFlag(Object[] args) {
        BinaryFieldElement3 element = (BinaryFieldElement3) args[0];
        int counter = branchToggle + 13;
        branchCounter = counter % 128;
        int marker = counter % 2 != 0 ? 64 : 41;
        long[] words = element.words;
        boolean flag;
        if (marker != 64) {
            flag = (Boolean) FieldWordOps.performOperation(new Object[]{words}, -1957348614, 1957348614,
                    (int) System.currentTimeMillis());
        } else {
            flag = (Boolean) FieldWordOps.performOperation(new Object[]{words}, -1957348614, 1957348614,
                    (int) System.currentTimeMillis());
            try {
                int trap = 5 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = branchCounter + 15;
        branchToggle = next % 128;
        if ((next % 2 == 0 ? 93 : 61) == 61) {
            return flag;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int hashCode() {
        // The second argument to ArrayHashes.hash is 3 or 5 depending on counter parity, and the
        // result is XORed with 0x2b33ab. The hash therefore depends on the counter state at the
        // moment of the call.
        int counter = branchCounter + 63;
        branchToggle = counter % 128;
        int hash = ((counter % 2 == 0 ? 1 : 0) != 0 ? ArrayHashes.hash(words, 3)
                : ArrayHashes.hash(words, 5)) ^ 0x2b33ab;
        int next = branchToggle + 109;
        branchCounter = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 1) {
            return hash;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean equals(Object o) {
        // With branchCounter at 0, next is 51 (odd), so the first branch runs. If o is this,
        // counter + 67 = 67 is odd and true is returned.
        int counter = branchCounter;
        int next = counter + 51;
        branchToggle = next % 128;
        identical: {
            if ((next % 2 == 0 ? 43 : 60) != 43) {
                if (o != this) {
                    break identical;
                }
            } else {
                try {
                    int trap = 22 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (o != this) {
                    break identical;
                }
            }
            counter += 67;
            branchToggle = counter % 128;
            return counter % 2 != 0;
        }
        // Any non-BinaryFieldElement3 argument, including null, ends in this branch and never
        // reaches the word comparison.
        if ((!(o instanceof BinaryFieldElement3) ? 85 : 28) != 28) {
            counter += 5;
            int toggle = branchToggle = counter % 128;
            int parity = counter % 2;
            int nextToggle = toggle + 101;
            branchCounter = nextToggle % 128;
            if ((nextToggle % 2 != 0 ? 90 : 21) != 90) {
                return false;
            }
            try {
                int trap = 67 / 0;
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        BinaryFieldElement3 other = (BinaryFieldElement3) o;
        // Both word arrays go to FieldWordOps together, and its Boolean result is the equality
        // answer.
        return (Boolean) FieldWordOps.performOperation(new Object[]{words, other.words}, -658800827, 658800829,
                (int) System.currentTimeMillis());
    }

    @Override
    public final AsnPublicKey copy() {
        // Same allocation call as the no-argument constructor. It yields a fresh array, which
        // FieldWordMath fills from this element's words.
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        FieldWordMath.compute(new Object[]{words, result}, 539183763, -539183755, (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchCounter + 117;
        branchToggle = counter % 128;
        if ((counter % 2 != 0 ? 1 : 0) == 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey duplicate() {
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        // Same shape as copy(), but with a different FieldWordMath selector pair, so the stored
        // result differs from copy()'s.
        FieldWordMath.compute(new Object[]{words, result}, -1115467747, 1115467763, (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchToggle + 7;
        branchCounter = counter % 128;
        if ((counter % 2 != 0 ? 34 : 2) == 2) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int intValue() {
        // The int value comes from FieldWordMath applied to the words. The counter updates around
        // the call do not affect it.
        int counter = branchCounter + 31;
        branchToggle = counter % 128;
        int parity = counter % 2;
        int value = ((Integer) FieldWordMath.compute(new Object[]{words}, -809225617, 809225636,
                (int) System.currentTimeMillis())).intValue();
        int next = branchCounter + 105;
        branchToggle = next % 128;
        int nextParity = next % 2;
        return value;
    }

    @Override
    public final boolean isOptimized() {
        // Returns the constant true on the path where next is even.
        int counter = branchCounter + 89;
        int toggle = branchToggle = counter % 128;
        int parity = counter % 2;
        int next = toggle + 49;
        branchCounter = next % 128;
        if ((next % 2 != 0 ? 96 : 80) != 96) {
            return true;
        }
        try {
            int trap = 6 / 0;
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey doubleCopy() {
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        // Allocates, transforms through its own FieldWordMath selector pair, and wraps the result;
        // it follows the same pattern as copy().
        FieldWordMath.compute(new Object[]{words, result}, -77626690, 77626704, (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchCounter + 81;
        branchToggle = counter % 128;
        if ((counter % 2 != 0 ? 1 : 0) != 0) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey shiftLeft(int count) {
        // On the odd-counter path, a positive count produces a shifted new element. A count of
        // zero or below returns this unchanged.
        int counter = branchCounter + 83;
        int toggle = counter % 128;
        branchToggle = toggle;
        if ((counter % 2 == 0 ? 1 : 0) == 0) {
            if ((count <= 0 ? 10 : 40) != 10) {
                long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                        (int) System.currentTimeMillis());
                // Unlike the other calls, the shift count itself is passed as the final helper
                // argument instead of the current time.
                FieldWordMath.compute(new Object[]{words, Integer.valueOf(count), result}, -33960464, 33960469, count);
                return new BinaryFieldElement3(result);
            }
            toggle += 55;
            branchCounter = toggle % 128;
            if (toggle % 2 != 0) {
                try {
                    int trap = 27 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return this;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey multiplyPairCopy(AsnPublicKey first, AsnPublicKey second) {
        long[] own = this.words;
        long[] firstWords = ((BinaryFieldElement3) first).words;
        long[] secondWords = ((BinaryFieldElement3) second).words;
        // Nine 64-bit words give 576 bits, which is room for an unreduced product of two elements
        // below degree 283 (at most 565 bits). The first call writes this element's words into the
        // buffer, and the second writes the product of first and second into the same buffer.
        long[] buffer = (long[]) ArrayFactory.create(new Object[]{Integer.valueOf(9)}, -105210407, 105210409, 9);
        FieldWordMath.compute(new Object[]{own, buffer}, 1107292410, -1107292407, (int) System.currentTimeMillis());
        FieldWordMath.compute(new Object[]{firstWords, secondWords, buffer}, -393767890, 393767897,
                (int) System.currentTimeMillis());
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        // A single final FieldWordMath call turns the nine-word buffer into a freshly allocated
        // result array.
        FieldWordMath.compute(new Object[]{buffer, result}, 853780105, -853780103, (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchToggle + 121;
        branchCounter = counter % 128;
        if ((counter % 2 != 0 ? 0 : 1) != 0) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey doubleSelf() {
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        // Same allocate, compute and wrap sequence, under the FieldWordMath selector pair specific
        // to this method.
        FieldWordMath.compute(new Object[]{words, result}, -1886749426, 1886749439, (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchCounter + 113;
        branchToggle = counter % 128;
        int parity = counter % 2;
        return element;
    }

    @Override
    public final AsnPublicKey identity() {
        // The selector is -1699353355 + 1699353356 = 1, so dispatch returns this same instance.
        return (AsnPublicKey) dispatch(new Object[]{this}, -1699353355, 1699353356,
                System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey addDup(AsnPublicKey other) {
        // Duplicates other first and then adds this element to that duplicate. Neither input is
        // changed, because both steps allocate fresh arrays.
        int counter = branchToggle + 19;
        branchCounter = counter % 128;
        int parity = counter % 2;
        AsnPublicKey result = add(((BinaryFieldElement3) other).duplicate());
        int next = branchToggle + 87;
        branchCounter = next % 128;
        int nextParity = next % 2;
        return result;
    }

    @Override
    public final AsnPublicKey fuse(AsnPublicKey first, AsnPublicKey second, AsnPublicKey third) {
        // Both products, this with first and second with third, are written into one nine-word
        // buffer before a single reduction. Every argument must be a BinaryFieldElement3, or the
        // casts throw ClassCastException.
        long[] own = this.words;
        long[] firstWords = ((BinaryFieldElement3) first).words;
        long[] secondWords = ((BinaryFieldElement3) second).words;
        long[] thirdWords = ((BinaryFieldElement3) third).words;
        long[] buffer = (long[]) ArrayFactory.create(new Object[]{Integer.valueOf(9)}, -105210407, 105210409, 9);
        FieldWordMath.compute(new Object[]{own, firstWords, buffer}, -393767890, 393767897,
                (int) System.currentTimeMillis());
        FieldWordMath.compute(new Object[]{secondWords, thirdWords, buffer}, -393767890, 393767897,
                (int) System.currentTimeMillis());
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        FieldWordMath.compute(new Object[]{buffer, result}, 853780105, -853780103, (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchCounter + 85;
        branchToggle = counter % 128;
        int parity = counter % 2;
        return element;
    }

    @Override
    public final AsnPublicKey fuseAll(AsnPublicKey first, AsnPublicKey second, AsnPublicKey third) {
        // Returns fuse's result unchanged. The counter parity decides which surrounding path runs.
        int counter = branchToggle + 73;
        branchCounter = counter % 128;
        int marker = counter % 2 != 0 ? 12 : 21;
        AsnPublicKey result = fuse(first, second, third);
        if (marker == 12) {
            try {
                int trap = 97 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = branchToggle + 63;
        branchCounter = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            try {
                int trap = 84 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    @Override
    public final AsnPublicKey add(AsnPublicKey other) {
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        // Both operands' words and a fresh output array go to FieldWordMath. The other argument
        // must be a BinaryFieldElement3.
        FieldWordMath.compute(new Object[]{words, ((BinaryFieldElement3) other).words, result}, -976941177, 976941183,
                (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchCounter + 107;
        branchToggle = counter % 128;
        int parity = counter % 2;
        return element;
    }

    @Override
    public final AsnPublicKey multiplyCopy(AsnPublicKey other) {
        // On the odd-counter path, the result of multiply is returned. The even path also computes
        // the product but does not return it.
        int counter = branchCounter + 119;
        branchToggle = counter % 128;
        if ((counter % 2 == 0 ? 7 : 20) != 7) {
            AsnPublicKey result = multiply(other);
            int next = branchCounter + 63;
            branchToggle = next % 128;
            if ((next % 2 == 0 ? 0 : 1) != 0) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        multiply(other);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey deriveCopy() {
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        // Same allocate, compute and wrap pattern, under its own FieldWordMath selector pair.
        FieldWordMath.compute(new Object[]{words, result}, -996810818, 996810827, (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchCounter + 13;
        branchToggle = counter % 128;
        int parity = counter % 2;
        return element;
    }

    @Override
    public final AsnPublicKey multiply(AsnPublicKey other) {
        long[] result = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
        // Takes two words arrays and writes into a freshly allocated one, like add, but with the
        // FieldWordMath selector pair used for multiplication.
        FieldWordMath.compute(new Object[]{words, ((BinaryFieldElement3) other).words, result}, -1275026247, 1275026265,
                (int) System.currentTimeMillis());
        BinaryFieldElement3 element = new BinaryFieldElement3(result);
        int counter = branchToggle + 61;
        branchCounter = counter % 128;
        int parity = counter % 2;
        return element;
    }

    @Override
    public final int degree() {
        // The size is 283 when counter is even and 1322 when it is odd. For example, branchToggle
        // 3 gives counter 64, so 283, then toggle 64 + 67 = 131, which is odd, so 283 is returned.
        int counter = branchToggle + 61;
        int toggle = counter % 128;
        branchCounter = toggle;
        int size = (counter % 2 != 0 ? 0 : 1) != 1 ? 1322 : 283;
        toggle += 67;
        branchToggle = toggle % 128;
        if ((toggle % 2 == 0 ? 34 : 86) != 34) {
            return size;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final BigInteger toBigInteger() {
        // The selector is 1526943410 - 1526943407 = 3, so dispatch converts the words through
        // FieldWordOps to a BigInteger.
        return (BigInteger) dispatch(new Object[]{this}, 1526943410, -1526943407,
                System.identityHashCode(this));
    }

    @Override
    public final boolean isSet() {
        // The selector is 1335153460 - 1335153458 = 2, so this is true exactly when bit 0 of
        // words[0] is set.
        return (Boolean) dispatch(new Object[]{this}, 1335153460, -1335153458,
                System.identityHashCode(this));
    }

    @Override
    public final boolean isEven() {
        // The selector is -1261671742 + 1261671742 = 0, which falls through to evaluateFlag rather
        // than the low-bit test used by isSet.
        return (Boolean) dispatch(new Object[]{this}, -1261671742, 1261671742,
                System.identityHashCode(this));
    }

    @Override
    public final boolean isTrivial() {
        // The answer is FieldWordOps' Boolean result over the words, using a selector pair
        // different from evaluateFlag's.
        int counter = branchToggle + 101;
        branchCounter = counter % 128;
        int parity = counter % 2;
        boolean flag = (Boolean) FieldWordOps.performOperation(new Object[]{words}, -2110117223, 2110117228,
                (int) System.currentTimeMillis());
        int next = branchToggle + 31;
        branchCounter = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return flag;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the given array as is. Callers in this class always pass a freshly allocated result
     * array, so no two instances share words.
     */
    private BinaryFieldElement3(long[] words) {
        this.words = words;
    }

    public BinaryFieldElement3() {
        // Uses the same allocation call as every arithmetic method's result buffer.
        words = (long[]) FieldWordOps.performOperation(new Object[0], -1274570570, 1274570574,
                (int) System.currentTimeMillis());
    }

    public BinaryFieldElement3(BigInteger value) {
        // Accepts only non-negative values of at most 283 bits. For example, 2^283 has bitLength
        // 284 and is rejected, as are null and any negative value.
        if (value != null && value.signum() >= 0 && value.bitLength() <= 283) {
            words = (long[]) FieldWordMath.compute(new Object[]{value}, -2005438843, 2005438847,
                    (int) System.currentTimeMillis());
            return;
        }
        // Rejected input reaches this point. A message is decoded through transform, interned, and
        // thrown as IllegalArgumentException.
        int shift = ExpandableListView.getPackedPositionType(0L) + 1081979179;
        char mask = (char) (-16723988 - Color.rgb(0, 0, 0));
        Object[] out;
        Object[] holder = out = new Object[1];
        transform(shift, "", "\0\0\0\0",
                "",
                mask, out);
        String message = ((String) holder[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Builds a string of half * 2 + 1 bytes. The first byte is 119 - base, and each following byte
     * adds the next entry of nameBytes, starting at index 5 - offset * 2, to the previous byte. If
     * the table is null, the start value is raised by the last index and the table index begins
     * one later.
     */
    private static void buildName(byte base, int half, byte offset, Object[] out) {
        int value = 119 - base;
        int index = 5 - offset * 2;
        int length = half * 2 + 1;
        byte[] table = nameBytes;
        byte[] bytes = new byte[length];
        int position = -1;
        int last = length - 1;
        if (table == null) {
            value += last;
            position = -1;
            index++;
        }
        while (true) {
            position++;
            bytes[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int) constructor sets each character's high byte to 0, so
                // each byte maps directly to a character in the range 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            value = table[index] + value;
            index++;
        }
    }

    /**
     * Called from the static initializer before the counters and keys are set. It assigns
     * nameBytes and nameKey.
     */
    static void initTables() {
        nameBytes = new byte[]{};
        nameKey = 140;
    }

    /**
     * Because of generic erasure, the cast to T is unchecked at run time. Any Throwable, checked
     * or not, is thrown as is, and the declared return type lets callers write "throw
     * rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Represents one value as an int array of digits, with arithmetic that creates a new BigNumber
 * from a fresh result array and never changes the operands. Each operation gets a result array
 * from NatOps.call with no arguments, passes it with the operands to FieldOps.call or NatOps.call
 * under a fixed pair of keys, and wraps it. The static initializer prepares the decode buffer and
 * character table before decodeString runs, then builds the shared limit from the decoded text.
 * equals, isOne and getFieldSize go through dispatch, which picks a static implementation from the
 * sum of its first two keys. Many methods also step the static counters flowState and flowCounter,
 * which every instance and thread shares.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class BigNumber extends AsnPublicKey.Base {
    /**
     * Byte source that buildString reads as a running list of deltas; initDecodeBuffer sets it.
     */
    private static byte[] decodeBytes = null;
    private static int seed = 0;
    /**
     * Character source for decodeString; initCharTable must set it before the first decode.
     */
    private static char[] charTable;
    private static int decodeCounter;
    private static int decodeState;
    /**
     * Shared counter that most methods step by a fixed amount and reduce modulo 128, so it stays
     * in 0 to 127; its parity picks a branch in several methods.
     */
    private static int flowState;
    /**
     * Paired with flowState: methods read one counter, add a constant and store the remainder in
     * the other or the same one.
     */
    private static int flowCounter;
    /**
     * Exclusive upper bound for values accepted by the BigInteger constructor; getFieldSize
     * reports its bit length.
     */
    public static final BigInteger limit;
    /**
     * Digit words of this value, handed as is to the NatOps and FieldOps calls; the array
     * constructor stores the caller's reference, so the caller and this object share it.
     */
    protected int[] digits;

    static {
        // Order matters: buildString reads decodeBytes and decodeString reads charTable, so both
        // are set before decodeString runs.
        initDecodeBuffer();
        decodeCounter = 0;
        decodeState = 1;
        flowState = 0;
        flowCounter = 1;
        initCharTable();
        int[] params = {};
        Object[] out = new Object[1];
        decodeString(false, params,
                "",
                out);
        // The decoded text goes through Codec.decode to get the bytes of limit.
        byte[] modulusBytes = Codec.decode(((String) out[0]).intern());
        // Signum 1 reads the bytes as a non-negative magnitude, so a leading byte with its top bit
        // set does not make limit negative.
        limit = new BigInteger(1, modulusBytes);
        int next = flowCounter + 29;
        flowState = next % 128;
        int parity = next % 2;
    }

    // Picks one of the static implementations from the three keys.
    public static Object dispatch(Object[] args, int first, int second, int third) {
        int notFirst = ~first;
        int notSecond = ~second;
        int either = notFirst | notSecond;
        int notThird = ~third;
        // The mix of bitwise terms works out to first + second, and third drops out: first &
        // second plus the disjoint pieces that make up first | second add up to first + second, so
        // -496 times the sum plus 497 times the sum leaves the sum. For equals, 1910943645 +
        // -1910943645 gives 0; getFieldSize gives 1; isOne gives 2.
        int selector = first * -496 + second * -496 + ~either * 497 + (~(either | third) | ~(notSecond | notThird | first)) * 497
                + (~(first | notSecond | third) | (~(second | notFirst) | ~(notFirst | notThird))) * 497;
        // Selector 1 runs fieldSizeImpl, 2 runs isOneImpl, and any other value runs equalsImpl.
        return selector != 1 ? selector != 2 ? equalsImpl(args) : isOneImpl(args)
                : fieldSizeImpl(args);
    }

    // Rebuilds a string from the character table, the mask and the offset, length, shift and rotation in params.
    private static void decodeString(boolean reverse, int[] params, String mask, Object[] out) {
        try {
            Object maskValue = mask;
            // A null mask leaves maskBytes null, which skips the whole masking pass below.
            if (mask != null) {
                int step = decodeCounter + 73;
                decodeState = step % 128;
                if ((step % 2 == 0 ? 1 : 0) != 0) {
                    maskValue = mask.getBytes("ISO-8859-1");
                    try {
                        int unused = 68 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    maskValue = mask.getBytes("ISO-8859-1");
                }
            }
            byte[] maskBytes = (byte[]) maskValue;
            DecodeCursor cursor = new DecodeCursor();
            // params must hold at least four ints: start offset into the table, output length,
            // shift subtracted from each char, and rotation count.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = charTable;
            Throwable e;
            body: {
                // When a table exists, every char is first passed through a reflected static
                // method that takes an int and returns a Character, giving a remapped copy of the
                // table.
                if ((table != null ? 6 : 24) != 24) {
                    int tableLength = table.length;
                    char[] mapped = new char[tableLength];
                    int step = decodeCounter + 85;
                    decodeState = step % 128;
                    int parity = step % 2;
                    for (int slot = 0; (slot < tableLength ? 16 : 51) != 51; slot++) {
                        char original = table[slot];
                        char charValue;
                        try {
                            Object[] callArgs = {(int) original};
                            // The Method objects are cached in a shared static map under int keys,
                            // so the class lookup and getMethod run only on the first call for
                            // each key.
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(436394827);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(Drawable.resolveOpacity(0, 0)
                                        + 51, (char) (15254 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                                        424 - (ViewConfiguration.getTapTimeout() >> 16));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                buildString(zero, (byte) (zero | 0x13), zero, name);
                                method = target.getMethod((String) name[0], int.class);
                                methods.put(436394827, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e1) {
                            e = e1;
                            // Any failure leaves the labelled block with the throwable in e, so
                            // the unwrap code after the block handles it.
                            break body;
                        }
                        mapped[slot] = charValue;
                    }
                    table = mapped;
                }
                char[] chars = new char[length];
                // Takes length chars starting at offset; if offset plus length goes past the
                // table, arraycopy throws IndexOutOfBoundsException.
                System.arraycopy(table, offset, chars, 0, length);
                // Masking pass: each output char comes from a two-argument reflected call on the
                // current char and the previous output char, so each result depends on the one
                // before it.
                if (maskBytes != null) {
                    char[] result = new char[length];
                    cursor.position = 0;
                    char previous = '\0';
                    while (true) {
                        int position = cursor.position;
                        if (position >= length) {
                            chars = result;
                            break;
                        }
                        // A mask byte of exactly 1 selects one method; any other byte value
                        // selects a second method with the same signature.
                        if (maskBytes[position] == 1) {
                            int step = decodeCounter + 25;
                            decodeState = step % 128;
                            int parity = step % 2;
                            char current = chars[position];
                            char charValue;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = (int) previous;
                                callArgs[0] = (int) current;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(927710185);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(33
                                            - ExpandableListView.getPackedPositionChild(0L), (char) Color.alpha(0),
                                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 1194);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    buildString(zero, (byte) (zero | 0x12), zero, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = target.getMethod(methodName, parameterTypes);
                                    methods.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e1) {
                                e = e1;
                                break body;
                            }
                            result[position] = charValue;
                        } else {
                            char current = chars[position];
                            char charValue;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = (int) previous;
                                callArgs[0] = (int) current;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(2014389375);
                                if (method == null) {
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    Class target = (Class) ReflectionCache.loadClass(69
                                            - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                            (char) (32226 - Color.alpha(0)), AndroidCharacter.getMirror('0') + 886);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    buildString(zero, zeroCopy, (byte) zeroCopy, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = target.getMethod(methodName, parameterTypes);
                                    methods.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e1) {
                                e = e1;
                                break body;
                            }
                            result[position] = charValue;
                        }
                        // The char just produced becomes the second argument for the next
                        // position.
                        previous = result[cursor.position];
                        // The loop moves forward only through this reflected call on the cursor;
                        // it ends once cursor.position reaches length.
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = cursor;
                            callArgs[0] = cursor;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(625315228);
                            if (method == null) {
                                int classId = 51 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                                char classKey = (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                method = ((Class) ReflectionCache.loadClass(classId, classKey,
                                        42 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)))
                                        .getMethod("", Object.class, Object.class);
                                methods.put(625315228, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e1) {
                            e = e1;
                            break body;
                        }
                    }
                }
                int index;
                // Rotates left by rotation, for example length 5, rotation 2: abcde becomes cdeab,
                // since copy[2..5) goes to the front and copy[0..2) to the end. rotation must not
                // exceed length, or the split goes negative.
                if ((rotation > 0 ? 0 : 1) != 1) {
                    char[] copy = new char[length];
                    index = 0;
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                } else {
                    index = 0;
                }
                // Reverses after rotation, so the two steps are not interchangeable: cdeab
                // reversed is baedc.
                if (reverse) {
                    char[] reversed = new char[length];
                    while (true) {
                        cursor.position = index;
                        index = cursor.position;
                        if ((index < length ? 1 : 0) != 1) {
                            chars = reversed;
                            break;
                        }
                        reversed[index] = chars[length - index - 1];
                        index++;
                    }
                }
                // Subtracts the shift from every char; a shift of zero or less leaves the chars
                // unchanged.
                if (shift > 0) {
                    int step = decodeCounter + 71;
                    decodeState = step % 128;
                    int parity = step % 2;
                    int pos = 0;
                    while (true) {
                        cursor.position = pos;
                        pos = cursor.position;
                        if (pos >= length) {
                            break;
                        }
                        chars[pos] -= params[2];
                        pos++;
                    }
                }
                out[0] = new String(chars);
                return;
            }
            // Reflection wraps failures of the invoked method, so the cause is rethrown when one
            // exists and the original throwable otherwise.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            // sneakyThrow lets a checked throwable leave this method without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads args[0] as the element and returns the Boolean from the NatOps call keyed 73487044 on
     * its digits; sqrt uses the same call.
     */
    private static Object isOneImpl(Object[] args) {
        BigNumber element = (BigNumber) args[0];
        int next = flowCounter + 47;
        flowState = next % 128;
        int selector = next % 2 != 0 ? 0 : 1;
        int[] digits = element.digits;
        if (selector != 0) {
            return ((Boolean) NatOps.call(new Object[]{digits}, 73487044, -73487011,
                    (int) System.currentTimeMillis())).booleanValue();
        }
        ((Boolean) NatOps.call(new Object[]{digits}, 73487044, -73487011,
                (int) System.currentTimeMillis())).booleanValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Ignores the element's digits and returns the bit length of the shared limit.
     */
    private static Object fieldSizeImpl(Object[] args) {
        BigNumber element = (BigNumber) args[0];
        int next = flowCounter + 73;
        flowState = next % 128;
        int bitLength;
        if ((next % 2 != 0 ? 78 : 34) != 34) {
            bitLength = limit.bitLength();
            try {
                int unused = 33 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            bitLength = limit.bitLength();
        }
        int after = flowCounter + 109;
        flowState = after % 128;
        if ((after % 2 != 0 ? 0 : 1) != 1) {
            try {
                int unused = 91 / 0;
                return bitLength;
            } catch (Throwable e) {
                throw e;
            }
        }
        return bitLength;
    }

    /**
     * Same object gives TRUE; null or any non-BigNumber gives FALSE, since instanceof is false for
     * null; otherwise the digit arrays are compared by the NatOps call keyed 1508606170.
     */
    private static Object equalsImpl(Object[] args) {
        BigNumber self = (BigNumber) args[0];
        Object other = args[1];
        int counter = BigNumber.flowCounter;
        int next = counter + 45;
        int state = next % 128;
        flowState = state;
        if (next % 2 == 0) {
            if (other == self) {
                counter += 75;
                flowState = counter % 128;
                if ((counter % 2 != 0 ? 1 : 0) != 1) {
                    return Boolean.TRUE;
                }
                try {
                    int unused = 99 / 0;
                    return Boolean.TRUE;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (!(other instanceof BigNumber)) {
                state += 97;
                BigNumber.flowCounter = state % 128;
                int parity = state % 2;
                return Boolean.FALSE;
            }
            BigNumber that = (BigNumber) other;
            // sqrt uses the same call to check its candidate, so equality here means equal digit
            // arrays, not the same array reference.
            return ((Boolean) NatOps.call(new Object[]{self.digits, that.digits},
                    1508606170, -1508606138, (int) System.currentTimeMillis())).booleanValue();
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Must run before decodeString, which copies from this table.
     */
    static void initCharTable() {
        charTable = new char[]{};
    }

    @Override
    public final int hashCode() {
        int next = flowCounter + 117;
        flowState = next % 128;
        int parity = next % 2;
        // Mixes limit, which is the same for all instances, with a hash of the digits, so elements
        // with equal digits hash the same, as equals requires.
        int hash = limit.hashCode() ^ ArrayHashes.hash(digits, 8);
        int after = flowCounter + 63;
        flowState = after % 128;
        int afterParity = after % 2;
        return hash;
    }

    @Override
    public final boolean equals(Object other) {
        // The third key is this object's identity hash, which dispatch does not use in choosing;
        // keys sum to 0, so equalsImpl runs.
        return (Boolean) dispatch(new Object[]{this, other}, 1910943645, -1910943645, System.identityHashCode(this));
    }

    // Returns null when this value has no square root.
    @Override
    public final AsnPublicKey sqrt() {
        // Returns this unchanged when the value is zero or one, since each is its own root;
        // otherwise it runs a fixed chain of calls on temporaries and checks the candidate.
        int next = flowCounter + 105;
        flowState = next % 128;
        int parity = next % 2;
        int[] value = this.digits;
        // The zero test is the same call isZero uses; only a non-zero value goes on.
        if ((!((Boolean) NatOps.call(new Object[]{value}, 1580231516, -1580231486,
                (int) System.currentTimeMillis())).booleanValue() ? 79 : 54) != 54) {
            int inner = flowState + 81;
            flowCounter = inner % 128;
            int innerParity = inner % 2;
            // The one test is the call isOneImpl uses; only a value other than one reaches the
            // chain.
            if ((((Boolean) NatOps.call(new Object[]{value}, 73487044, -73487011,
                    (int) System.currentTimeMillis())).booleanValue() ? 95 : 48) == 48) {
                // The array named prime is passed as the last argument to every FieldOps call in
                // the chain.
                int[] prime = (int[]) NatOps.call(new Object[0], -1644873350, 1644873356,
                        (int) System.currentTimeMillis());
                int[] t1 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{value, t1, prime}, 1637726217, -1637726211,
                        (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t1, value, t1, prime}, -1699554900, 1699554911,
                        (int) System.currentTimeMillis());
                int[] t2 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t1, t2, prime}, 1637726217, -1637726211, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t2, value, t2, prime}, -1699554900, 1699554911,
                        (int) System.currentTimeMillis());
                int[] t3 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                // The key -911107827 takes a count, given both as an Integer in the arguments and
                // as the third key: 3 here, then 3, 2, 11, 22, 44, 88, 44, 3, 23, 6 and 2 in later
                // steps.
                FieldOps.call(new Object[]{t2, Integer.valueOf(3), t3, prime}, -911107827, 911107827, 3);
                // Calls keyed -1699554900 combine two arrays into the third, so the chain
                // alternates counted steps with combining steps.
                FieldOps.call(new Object[]{t3, t2, t3, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t3, Integer.valueOf(3), t3, prime}, -911107827, 911107827, 3);
                FieldOps.call(new Object[]{t3, t2, t3, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t3, Integer.valueOf(2), t3, prime}, -911107827, 911107827, 2);
                FieldOps.call(new Object[]{t3, t1, t3, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                int[] t4 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t3, Integer.valueOf(11), t4, prime}, -911107827, 911107827, 11);
                FieldOps.call(new Object[]{t4, t3, t4, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t4, Integer.valueOf(22), t3, prime}, -911107827, 911107827, 22);
                FieldOps.call(new Object[]{t3, t4, t3, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                int[] t5 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t3, Integer.valueOf(44), t5, prime}, -911107827, 911107827, 44);
                FieldOps.call(new Object[]{t5, t3, t5, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                int[] t6 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t5, Integer.valueOf(88), t6, prime}, -911107827, 911107827, 88);
                FieldOps.call(new Object[]{t6, t5, t6, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t6, Integer.valueOf(44), t5, prime}, -911107827, 911107827, 44);
                FieldOps.call(new Object[]{t5, t3, t5, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t5, Integer.valueOf(3), t3, prime}, -911107827, 911107827, 3);
                FieldOps.call(new Object[]{t3, t2, t3, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t3, Integer.valueOf(23), t3, prime}, -911107827, 911107827, 23);
                FieldOps.call(new Object[]{t3, t4, t3, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t3, Integer.valueOf(6), t3, prime}, -911107827, 911107827, 6);
                FieldOps.call(new Object[]{t3, t1, t3, prime}, -1699554900, 1699554911, (int) System.currentTimeMillis());
                FieldOps.call(new Object[]{t3, Integer.valueOf(2), t3, prime}, -911107827, 911107827, 2);
                // Applies to the candidate t3 the same call first applied to value, writing into
                // t1 for comparison.
                FieldOps.call(new Object[]{t3, t1, prime}, 1637726217, -1637726211, (int) System.currentTimeMillis());
                // The candidate is returned only if that result equals the original digits;
                // otherwise null signals that no root exists.
                if ((Boolean) NatOps.call(new Object[]{value, t1}, 1508606170, -1508606138,
                        (int) System.currentTimeMillis())) {
                    return new BigNumber(t3);
                }
                return null;
            }
        }
        return this;
    }

    @Override
    public final AsnPublicKey invert() {
        // New array for the result, so this element's digits stay unchanged.
        int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        // Call keyed 708572101 on this value's digits; divide uses the same call on its divisor.
        FieldOps.call(new Object[]{digits, result}, 708572101, -708572084, (int) System.currentTimeMillis());
        BigNumber element = new BigNumber(result);
        int next = flowState + 23;
        flowCounter = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return element;
        }
        try {
            int unused = 83 / 0;
            return element;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey negate() {
        int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        FieldOps.call(new Object[]{digits, result}, -64697664, 64697676, (int) System.currentTimeMillis());
        BigNumber element = new BigNumber(result);
        int next = flowCounter + 39;
        flowState = next % 128;
        if ((next % 2 != 0 ? 17 : 19) != 17) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey addOne() {
        int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        FieldOps.call(new Object[]{digits, result}, 882726117, -882726116, (int) System.currentTimeMillis());
        BigNumber element = new BigNumber(result);
        int next = flowState + 27;
        flowCounter = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return element;
        }
        try {
            int unused = 72 / 0;
            return element;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey divide(AsnPublicKey other) {
        int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        // Division reuses invert's call on the divisor, writing into result.
        FieldOps.call(new Object[]{((BigNumber) other).digits, result}, 708572101, -708572084,
                (int) System.currentTimeMillis());
        // Then applies multiply's call to the inverted divisor and this value, writing back into
        // result, so divide is this times the inverse of other.
        FieldOps.call(new Object[]{result, digits, result}, -163773010, 163773012, (int) System.currentTimeMillis());
        BigNumber element = new BigNumber(result);
        int next = flowCounter + 109;
        flowState = next % 128;
        if ((next % 2 != 0 ? 8 : 48) == 48) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey multiply(AsnPublicKey other) {
        int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        // The argument must be a BigNumber, or the cast throws ClassCastException; add and
        // subtract do the same cast.
        FieldOps.call(new Object[]{digits, ((BigNumber) other).digits, result}, -163773010, 163773012,
                (int) System.currentTimeMillis());
        BigNumber element = new BigNumber(result);
        int next = flowState + 17;
        flowCounter = next % 128;
        int parity = next % 2;
        return element;
    }

    @Override
    public final AsnPublicKey add(AsnPublicKey other) {
        int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        // Both operands are read and only the new array is written, so add does not change its
        // operands.
        FieldOps.call(new Object[]{digits, ((BigNumber) other).digits, result}, 188093406, -188093398,
                (int) System.currentTimeMillis());
        BigNumber element = new BigNumber(result);
        int next = flowState + 123;
        flowCounter = next % 128;
        int parity = next % 2;
        return element;
    }

    @Override
    public final AsnPublicKey square() {
        int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        // One-operand call with its own key, separate from the call sqrt uses on value.
        FieldOps.call(new Object[]{digits, result}, 28446096, -28446083, (int) System.currentTimeMillis());
        BigNumber element = new BigNumber(result);
        int next = flowState + 111;
        flowCounter = next % 128;
        if ((next % 2 != 0 ? 1 : 0) == 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey subtract(AsnPublicKey other) {
        int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        // Operand order is this then other, passed to the call in that order.
        FieldOps.call(new Object[]{digits, ((BigNumber) other).digits, result}, 59714840, -59714825,
                (int) System.currentTimeMillis());
        BigNumber element = new BigNumber(result);
        int next = flowState + 3;
        flowCounter = next % 128;
        int parity = next % 2;
        return element;
    }

    @Override
    public final int getFieldSize() {
        // Keys sum to 1, so dispatch runs fieldSizeImpl and returns limit.bitLength().
        return ((Integer) dispatch(new Object[]{this}, -835394675, 835394676, System.identityHashCode(this))).intValue();
    }

    @Override
    public final BigInteger toBigInteger() {
        int next = flowState + 99;
        flowCounter = next % 128;
        int parity = next % 2;
        // The BigInteger comes from a NatOps call on the digits.
        BigInteger result = (BigInteger) NatOps.call(new Object[]{digits}, 1228459227,
                -1228459219, (int) System.currentTimeMillis());
        int after = flowState + 79;
        flowCounter = after % 128;
        int afterParity = after % 2;
        return result;
    }

    @Override
    public final boolean testBitZero() {
        // True only when the call returns exactly 1; any other int, including values above 1,
        // gives false.
        if ((((Integer) NatOps.call(new Object[]{digits}, -1146319312, 1146319322,
                (int) System.currentTimeMillis())).intValue() == 1 ? 1 : 0) != 0) {
            int next = flowState + 17;
            flowCounter = next % 128;
            int parity = next % 2;
            return true;
        }
        int next = flowCounter + 11;
        flowState = next % 128;
        int parity = next % 2;
        return false;
    }

    @Override
    public final boolean isOne() {
        return (Boolean) dispatch(new Object[]{this}, 1138279555, -1138279553, System.identityHashCode(this));
    }

    @Override
    public final boolean isZero() {
        int next = flowCounter + 69;
        flowState = next % 128;
        int parity = next % 2;
        int zero = 0;
        if ((parity != 0 ? 0 : 1) != 0) {
            // Result of the NatOps call keyed 1580231516, the same zero test sqrt uses.
            boolean booleanValue = (Boolean) NatOps.call(new Object[]{digits}, 1580231516,
                    -1580231486, (int) System.currentTimeMillis());
            int after = flowCounter + 117;
            flowState = after % 128;
            if ((after % 2 == 0 ? 1 : zero) != 0) {
                return booleanValue;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        ((Boolean) NatOps.call(new Object[]{digits}, 1580231516, -1580231486,
                (int) System.currentTimeMillis())).booleanValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Takes the array as given, so later changes to it by the caller show up in this element.
     */
    protected BigNumber(int[] digits) {
        this.digits = digits;
    }

    public BigNumber() {
        // Gets its digits from the same no-argument NatOps call the arithmetic methods use for
        // result arrays.
        digits = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
    }

    public BigNumber(BigInteger integer) {
        // Accepts only values from 0 up to limit minus 1; null, negatives and limit itself all
        // fall through to the exception.
        if (integer != null && integer.signum() >= 0 && integer.compareTo(limit) < 0) {
            digits = (int[]) FieldOps.call(new Object[]{integer}, -96985930, 96985937,
                    (int) System.currentTimeMillis());
            return;
        }
        // Builds the exception message with decodeString before throwing.
        int[] params = {};
        Object[] out = new Object[1];
        decodeString(false, params,
                "",
                out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    // Builds a short name from the running sum of the decode bytes.
    private static void buildString(int lengthKey, int valueKey, short offsetKey, Object[] out) {
        // The keys set the start: lengthKey 0 gives length 1, offsetKey 0 gives start index 4, and
        // value is 122 minus three times valueKey. With length 1 the loop writes one byte and
        // returns without reading source.
        int length = 1 - lengthKey * 4;
        int index = 4 - offsetKey * 2;
        int value = 122 - valueKey * 3;
        byte[] source = decodeBytes;
        byte[] result = new byte[length];
        int written;
        if (source == null) {
            // Without a source the start index and first value are adjusted, but with length 1 the
            // loop never reads source.
            index++;
            written = 0;
            value = -length + value;
        } else {
            written = 0;
        }
        while (true) {
            int next = written + 1;
            result[written] = (byte) value;
            if (next == length) {
                // The hibyte constructor puts 0 in the high byte of each char, so each byte
                // becomes a char from 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            byte delta = source[index];
            index++;
            written = next;
            // Each later byte is the previous value minus the next source byte, so bytes stream
            // from the source one delta at a time.
            value = -delta + value;
        }
    }

    /**
     * Also sets seed, which nothing here reads after this.
     */
    static void initDecodeBuffer() {
        decodeBytes = new byte[]{};
        seed = 147;
    }

    /**
     * The unchecked cast to T lets callers throw any Throwable while declaring RuntimeException;
     * the return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

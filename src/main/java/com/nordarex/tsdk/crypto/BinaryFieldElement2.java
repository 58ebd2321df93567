/*
 * Holds an element of at most 193 bits as a long[] and implements the AsnPublicKey.BinaryElement
 * arithmetic on it. Most arithmetic methods ask ArrayDispatch for an output array, pass the
 * operand word arrays and that output array to ElementOps, and wrap the output in a new instance.
 * trace, toBigInteger, invert and multiplyPlusProduct go through the static dispatch method
 * instead, which picks one of four private implementations from its key and selector. The static
 * counters stateA and stateB are shared by all instances and are rewritten by most calls. The
 * BigInteger constructor rejects out-of-range input and builds its exception message with
 * decodeString and decodeName, which find helper methods by reflection and cache them in
 * ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Field element of at most 193 bits, held as an array of 64-bit words.
 * The word arithmetic is delegated to {@link ElementOps} and {@link ArrayDispatch}.
 */
public final class BinaryFieldElement2 extends AsnPublicKey.BinaryElement
{
    /**
     * Byte table that decodeName walks, subtracting each entry from a running value to produce the
     * next character; it is assigned in initNameTable during class initialisation.
     */
    private static byte[] nameTable;
    private static int nameTableSeed;
    /**
     * 16-bit source table that decodeString reads for the message length and characters whenever
     * its local copy of encodedBytes is null.
     */
    private static short[] encodedShorts;
    /**
     * guardCounterA and guardCounterB are read and written only by decodeString; each update
     * reduces the new value modulo 128.
     */
    private static int guardCounterA;
    private static int guardCounterB;
    /**
     * stateA and stateB are shared by every instance and rewritten by most methods. They start at
     * 0 and 1 and only ever get a positive step added before the result is taken modulo 128, so
     * they stay in the range 0 to 127.
     */
    private static int stateA;
    private static int stateB;
    /**
     * keyOffsetA, keyOffsetB and keyOffsetC are fed to decodeString's reflected helpers and to its
     * index arithmetic: B as the second argument of the length lookup, A as the second argument of
     * the table-index lookup and inside the start-index sum, and C as an argument of the builder
     * call.
     */
    private static int keyOffsetA;
    private static int keyOffsetB;
    private static int keyOffsetC;
    private static byte[] encodedBytes;
    /**
     * Word array of this element. Most instances get it from an ArrayDispatch or ElementOps
     * result. The private constructor stores a given array without copying it.
     */
    private long[] words;

    static {
        // Sets nameTable before the counters are assigned. decodeName only runs later, from
        // decodeString, once class initialisation has finished.
        initNameTable();
        BinaryFieldElement2.guardCounterA = 0;
        BinaryFieldElement2.guardCounterB = 1;
        BinaryFieldElement2.stateA = 0;
        BinaryFieldElement2.stateB = 1;
        BinaryFieldElement2.keyOffsetA = 383893009;
        BinaryFieldElement2.keyOffsetB = 71961168;
        BinaryFieldElement2.keyOffsetC = 317334711;
        BinaryFieldElement2.encodedBytes = new byte[] {};
    }

    /**
     * Routes to one of the private implementations; the target is chosen by an
     * arithmetic encoding of {@code key} and {@code selector}.
     */
    public static Object dispatch(final Object[] args, final int key, final int selector, final int salt) {
        // The index is a mixed arithmetic and bitwise expression that reduces to key + selector.
        // Checking each of the eight bit combinations of (key, selector, salt) gives per-bit
        // results of 0, 0, 1, 1, 1, 1, 2 and 2, which equal the key bit plus the selector bit
        // whatever the salt bit is. So the salt never changes the target.
        final int notKey = ~key;
        final int neither = ~(key | selector);
        // Worked values: trace passes 706219548 and -706219545, giving 3. toBigInteger passes
        // 998495935 and -998495934, giving 1. invert passes -43454483 and 43454485, giving 2.
        // multiplyPlusProduct passes -948916837 and 948916837, giving 0.
        final int index = key * -375 + selector * -375 + (~(~selector | notKey) | salt | neither) * 376 + (~(key | ~salt) | neither) * -376
                + (~(notKey | salt) | selector) * 376;
        // Index 1 goes to toBigInteger, 2 to copyValue and 3 to readInt. Every other value,
        // including 0, falls through to combineFour, so an unexpected key pair runs combineFour
        // and not an error path.
        return index != 1 ? index != 2 ? index != 3 ? combineFour(args) : readInt(args) : copyValue(args)
                : toBigInteger(args);
    }

    /**
     * Rebuilds a message from the encoded tables and stores it in {@code out[0]}.
     */
    private static void decodeString(final byte mask, final int lengthKey, final int builderKey, final int offset, final short shift, final Object[] out) {
        // The whole body sits in one try so that any Throwable, checked or not, leaves through
        // rethrow without a throws clause on this method.
        try {
            // DecodeState carries index, current, previous and position between the reflected
            // builder call and the character loop below. The loop depends on the state that call
            // leaves behind.
            final DecodeState state = new DecodeState();
            final StringBuilder builder = new StringBuilder();
            final int lengthOffset = BinaryFieldElement2.keyOffsetB;
            Throwable failure;
            // Each reflective step that fails stores its exception in failure and breaks out of
            // this labelled block. Only a normal finish reaches the store into out[0] and the
            // return.
            decode: {
                int length;
                try {
                    final Object[] args = new Object[2];
                    args[1] = lengthOffset;
                    args[0] = lengthKey;
                    // Reflected methods are cached in a shared map under fixed integer keys. Each
                    // lookup misses only until the first successful getMethod, and later calls
                    // skip the class loading and the name rebuilding.
                    final Map methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(1450409688);
                    if (method == null) {
                        final int classKey = TextUtils.indexOf("", '0', 0) + 68;
                        final char classSeed = (char) (Color.blue(0) + 38944);
                        final float scrollFriction = ViewConfiguration.getScrollFriction();
                        // The three loadClass arguments come from Android framework calls combined
                        // with fixed offsets. The resulting class and a method name from
                        // decodeName then resolve a static method taking two ints.
                        final Class loaded = (Class) ReflectionCache.loadClass(classKey, classSeed,
                                830 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                        final byte zero = (byte) 0;
                        final byte same = (byte) zero;
                        final Object[] name = new Object[1];
                        decodeName(zero, same, (byte) same, name);
                        final String methodName = (String) name[0];
                        final Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = loaded.getMethod(methodName, types);
                        methodCache.put(1450409688, method);
                    }
                    // Static invocation with (lengthKey, keyOffsetB), unboxed to an int. A return
                    // of -1 means the length has to be read from the encoded tables instead.
                    length = (Integer) ((Method) method).invoke(null, args);
                }
                catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                int lengthMissing;
                // lengthMissing records the fallback for two uses: whether the length is read from
                // the tables, and a +1 adjustment of the start index further down.
                if (length == -1) {
                    lengthMissing = 1;
                }
                else {
                    lengthMissing = 0;
                }
                if (lengthMissing != 0) {
                    final int counter = BinaryFieldElement2.guardCounterA + 17;
                    BinaryFieldElement2.guardCounterB = counter % 128;
                    final int parity = counter % 2;
                    // A local decoded copy is built byte by byte through a second cached
                    // reflective method. If encodedBytes is null, no copy is made and the length
                    // comes from encodedShorts.
                    byte[] bytes = BinaryFieldElement2.encodedBytes;
                    if (bytes != null) {
                        final int count = bytes.length;
                        final byte[] decoded = new byte[count];
                        for (int index = 0; index < count; index++) {
                            final byte value = bytes[index];
                            byte byteValue;
                            try {
                                final Object[] args = {(int) value};
                                final Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null) {
                                    final int classKey = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 27;
                                    final float distance = PointF.length(0.0F, 0.0F);
                                    final Class loaded = (Class) ReflectionCache.loadClass(classKey,
                                            (char) ((distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1) + 52538),
                                            2165 - View.MeasureSpec.getSize(0));
                                    final byte zero = (byte) 0;
                                    final byte one = (byte) (zero + 1);
                                    final Object[] name = new Object[1];
                                    decodeName(zero, one, (byte) (one - 1), name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            }
                            catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            decoded[index] = byteValue;
                        }
                        bytes = decoded;
                    }
                    // When the byte copy exists, the length is the byte at an index returned by
                    // the cached (int, int) helper, combined with keyOffsetB. The parity of the
                    // updated counter picks one of two combination formulas.
                    if ((bytes != null ? 0 : 1) != 1) {
                        final int branchCounter = BinaryFieldElement2.guardCounterA + 1;
                        BinaryFieldElement2.guardCounterB = branchCounter % 128;
                        int result;
                        if (branchCounter % 2 == 0) {
                            final byte[] table = BinaryFieldElement2.encodedBytes;
                            final int indexOffset = BinaryFieldElement2.keyOffsetA;
                            int tableIndex;
                            try {
                                final Object[] args = new Object[2];
                                args[1] = indexOffset;
                                args[0] = offset;
                                final Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(1450409688);
                                if (method == null) {
                                    final int classKey = 67 - TextUtils.indexOf("", "");
                                    final char classSeed = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38944);
                                    final long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    final Class loaded = (Class) ReflectionCache.loadClass(classKey, classSeed,
                                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 828);
                                    final byte zero = (byte) 0;
                                    final byte same = (byte) zero;
                                    final Object[] name = new Object[1];
                                    decodeName(zero, same, (byte) same, name);
                                    final String methodName = (String) name[0];
                                    final Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = loaded.getMethod(methodName, types);
                                    methodCache.put(1450409688, method);
                                }
                                tableIndex = (Integer) ((Method) method).invoke(null, args);
                            }
                            catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            result = (byte) (int) (table[tableIndex] + -1106683041972352391L)
                                    << (int) (BinaryFieldElement2.keyOffsetB - -1106683041972352391L);
                        }
                        else {
                            final byte[] table = BinaryFieldElement2.encodedBytes;
                            final int indexOffset = BinaryFieldElement2.keyOffsetA;
                            int tableIndex;
                            try {
                                final Object[] args = new Object[2];
                                args[1] = indexOffset;
                                args[0] = offset;
                                final Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(1450409688);
                                if (method == null) {
                                    final Class loaded = (Class) ReflectionCache.loadClass(67
                                            - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                            (char) (38944 - ExpandableListView.getPackedPositionType(0L)),
                                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 829);
                                    final byte zero = (byte) 0;
                                    final byte same = (byte) zero;
                                    final Object[] name = new Object[1];
                                    decodeName(zero, same, (byte) same, name);
                                    final String methodName = (String) name[0];
                                    final Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = loaded.getMethod(methodName, types);
                                    methodCache.put(1450409688, method);
                                }
                                tableIndex = (Integer) ((Method) method).invoke(null, args);
                            }
                            catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            result = (byte) (int) (table[tableIndex] ^ 0xf0a445a3044a0a79L)
                                    + (int) (BinaryFieldElement2.keyOffsetB ^ 0xf0a445a3044a0a79L);
                        }
                        length = (byte) result;
                    }
                    else {
                        // Fallback when no byte table is available: the length is read from
                        // encodedShorts at offset plus keyOffsetA after both are mixed with the
                        // same 64-bit constant, then narrowed to short.
                        length = (short) ((short) (int) (BinaryFieldElement2.encodedShorts[offset
                                + (int) (BinaryFieldElement2.keyOffsetA ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (BinaryFieldElement2.keyOffsetB ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A length of zero or less skips the decoding entirely, and an empty string is
                // stored in out[0].
                if ((length > 0 ? 39 : 41) == 39) {
                    final int counter = BinaryFieldElement2.guardCounterB + 75;
                    BinaryFieldElement2.guardCounterA = counter % 128;
                    final int parity = counter % 2;
                    // The start index is offset + length - 2 plus the mixed keyOffsetA, plus 1 if
                    // the length came from the tables. The loop then reads backwards from this
                    // index, decrementing it once per character.
                    state.index = offset + length - 2 + (int) (BinaryFieldElement2.keyOffsetA ^ 0xf0a445a3044a0a79L)
                            + (lengthMissing != 0 ? 1 : 0);
                    final int builderOffset = BinaryFieldElement2.keyOffsetC;
                    Object appended;
                    try {
                        final Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = builderOffset;
                        args[1] = builderKey;
                        args[0] = state;
                        final Map methodCache = ReflectionCache.methodCache;
                        // A reflected four-argument static method receives the shared state,
                        // builderKey, keyOffsetC and the builder. Its return value is cast to
                        // StringBuilder, and state.current is appended to it as the first
                        // character.
                        Object method = methodCache.get(1865008631);
                        if (method == null) {
                            final Class loaded = (Class) ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0,
                                    0) + 41, (char) TextUtils.getOffsetAfter("", 0),
                                    182 - ExpandableListView.getPackedPositionGroup(0L));
                            final Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = loaded.getMethod("", types);
                            methodCache.put(1865008631, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    }
                    catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    // previous must hold the last emitted character before the loop starts,
                    // because each new character is computed as an offset from it.
                    state.previous = state.current;
                    byte[] bytes = BinaryFieldElement2.encodedBytes;
                    if ((bytes != null ? 0 : 1) != 1) {
                        final int count = bytes.length;
                        final byte[] decoded = new byte[count];
                        int index = 0;
                        while (index < count) {
                            final int loopCounter = BinaryFieldElement2.guardCounterB + 83;
                            BinaryFieldElement2.guardCounterA = loopCounter % 128;
                            if (loopCounter % 2 != 0) {
                                decoded[index] = (byte) (int) (bytes[index] & 0xf0a445a3044a0a79L);
                                index >>= 1;
                                continue;
                            }
                            decoded[index] = (byte) (int) (bytes[index] ^ 0xf0a445a3044a0a79L);
                            index++;
                        }
                        bytes = decoded;
                    }
                    // useBytes reflects the local decoded copy, but the loop below reads directly
                    // from encodedBytes or encodedShorts, not from that copy.
                    final int useBytes = (bytes != null ? 80 : 95) != 80 ? 0 : 1;
                    state.position = 1;
                    // position starts at 1 because one character has already been appended, so
                    // exactly length - 1 more characters are produced.
                    while (state.position < length) {
                        if (useBytes != 0) {
                            final byte value = (byte) (int) (BinaryFieldElement2.encodedBytes[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            // Each character is the previous one plus ((table value + shift) ^
                            // mask), truncated to char. So the output is a running sum, and a
                            // wrong starting character shifts every later one.
                            state.current = (char) (state.previous + ((byte) (value + shift) ^ mask));
                        }
                        else {
                            final short value = (short) (int) (BinaryFieldElement2.encodedShorts[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (value + shift) ^ mask));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.position++;
                    }
                }
                // The message goes back through the one-element out array, not a return value. The
                // constructor reads it from out[0].
                out[0] = builder.toString();
                return;
            }
            // Reflective calls wrap the callee's own exception, so when a cause exists it is
            // rethrown instead of the wrapper.
            final Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable undeclared) {
            // Passes every Throwable through rethrow, so checked exceptions escape unchanged
            // without being wrapped.
            throw rethrow(undeclared);
        }
    }

    /**
     * Target of dispatch index 3, reached from trace. Returns an Integer computed by ElementOps
     * from the element's words.
     */
    private static Object readInt(final Object[] array) {
        final BinaryFieldElement2 binaryFieldElement2 = (BinaryFieldElement2)array[0];
        final int counter = BinaryFieldElement2.stateB + 97;
        BinaryFieldElement2.stateA = counter % 128;
        final int parity = counter % 2;
        // The int comes from ElementOps applied to this element's word array alone. The current
        // time only fills the salt argument.
        final int value = ((Integer)ElementOps.dispatch(new Object[] { binaryFieldElement2.words }, -1427048028,
                1427048042, (int)System.currentTimeMillis())).intValue();
        final int next = BinaryFieldElement2.stateA + 85;
        BinaryFieldElement2.stateB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 0) {
            return value;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Target of dispatch index 2, reached from invert. Its result is an ElementOps transform of
     * the source words, not a plain copy of them.
     */
    private static Object copyValue(final Object[] array) {
        final BinaryFieldElement2 binaryFieldElement2 = (BinaryFieldElement2)array[0];
        // Output array from ArrayDispatch, filled by the ElementOps call below and then wrapped
        // without copying.
        final long[] result = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        ElementOps.dispatch(new Object[] { binaryFieldElement2.words, result }, -344370551, 344370570,
                (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement3 = new BinaryFieldElement2(result);
        final int counter = BinaryFieldElement2.stateA + 107;
        BinaryFieldElement2.stateB = counter % 128;
        if ((counter % 2 == 0 ? 1 : 0) != 1) {
            return binaryFieldElement3;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Target of dispatch index 1, reached from toBigInteger(). The BigInteger is built by
     * ArrayDispatch from the word array.
     */
    private static Object toBigInteger(final Object[] array) {
        final BinaryFieldElement2 binaryFieldElement2 = (BinaryFieldElement2)array[0];
        final int counter = BinaryFieldElement2.stateA + 35;
        BinaryFieldElement2.stateB = counter % 128;
        final int even = counter % 2 == 0 ? 1 : 0;
        final long[] words = binaryFieldElement2.words;
        if (even != 1) {
            return (BigInteger)ArrayDispatch.dispatch(new Object[] { words }, -1943447353, 1943447358, (int)System.currentTimeMillis());
        }
        final BigInteger bigInteger = (BigInteger)ArrayDispatch.dispatch(new Object[] { words }, -1943447353, 1943447358, (int)System.currentTimeMillis());
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Target of dispatch index 0 (and of any unmatched index), reached from multiplyPlusProduct.
     * All four arguments must be BinaryFieldElement2, or the casts throw ClassCastException.
     */
    private static Object combineFour(final Object[] array) {
        final int zero = 0;
        final BinaryFieldElement2 binaryFieldElement2 = (BinaryFieldElement2)array[0];
        final Value value = (Value)array[1];
        final Value value2 = (Value)array[2];
        final Value value3 = (Value)array[3];
        final long[] words = binaryFieldElement2.words;
        final long[] words2 = ((BinaryFieldElement2)value).words;
        final long[] words3 = ((BinaryFieldElement2)value2).words;
        final long[] words4 = ((BinaryFieldElement2)value3).words;
        // Intermediate buffer from a different ArrayDispatch key pair than the one used for the
        // final result array.
        final long[] array2 = (long[])ArrayDispatch.dispatch(new Object[0], 1502832219, -1502832197, (int)System.currentTimeMillis());
        // Both calls use the same ElementOps key pair and the same target buffer array2: first on
        // this and value, then on value2 and value3. The third call reads array2 only after both
        // have run.
        ElementOps.dispatch(new Object[] { words, words2, array2 }, -804162958, 804162971, (int)System.currentTimeMillis());
        ElementOps.dispatch(new Object[] { words3, words4, array2 }, -804162958, 804162971, (int)System.currentTimeMillis());
        final long[] array3 = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        // Turns the intermediate buffer into a result-sized array, which is then wrapped as the
        // returned element.
        ElementOps.dispatch(new Object[] { array2, array3 }, -1454974564, 1454974564, (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement3 = new BinaryFieldElement2(array3);
        final int counter = BinaryFieldElement2.stateB + 17;
        BinaryFieldElement2.stateA = counter % 128;
        if ((counter % 2 != 0 ? 1 : zero) == 0) {
            return binaryFieldElement3;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean testBitZero() {
        int counter = BinaryFieldElement2.stateA;
        final int next = counter + 41;
        int mixed = next % 128;
        BinaryFieldElement2.stateB = mixed;
        // Looks only at words[0], the first entry of the word array; the higher words never affect
        // the answer.
        if (next % 2 == 0 ? ((0L | this.words[0]) != 1L ? 14 : 50) != 50
                : ((1L & this.words[0]) != 0L ? 0 : 1) != 1) {
            mixed += 45;
            BinaryFieldElement2.stateA = mixed % 128;
            final int parity = mixed % 2;
            return true;
        }
        counter += 43;
        BinaryFieldElement2.stateB = counter % 128;
        final int parity = counter % 2;
        return false;
    }

    @Override
    public final boolean isOne() {
        final int counter = BinaryFieldElement2.stateA + 9;
        BinaryFieldElement2.stateB = counter % 128;
        final int parity = counter % 2;
        // The check runs entirely in ArrayDispatch over the word array. The counter updates before
        // and after do not affect the boolean that is returned.
        final boolean booleanValue = (Boolean)ArrayDispatch.dispatch(new Object[] { this.words }, 829405843, -829405814, (int)System.currentTimeMillis());
        final int next = BinaryFieldElement2.stateB + 49;
        BinaryFieldElement2.stateA = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return booleanValue;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean isZero() {
        final int counter = BinaryFieldElement2.stateB + 113;
        BinaryFieldElement2.stateA = counter % 128;
        final int parity = counter % 2;
        // Same pattern as isOne with a different key pair; the boolean comes straight from
        // ArrayDispatch.
        final boolean booleanValue = (Boolean)ArrayDispatch.dispatch(new Object[] { this.words }, 1919727432, -1919727407, (int)System.currentTimeMillis());
        final int next = BinaryFieldElement2.stateB + 37;
        BinaryFieldElement2.stateA = next % 128;
        final int nextParity = next % 2;
        return booleanValue;
    }

    @Override
    public final boolean hasFastTrace() {
        final int counter = BinaryFieldElement2.stateB + 91;
        final int mixed = BinaryFieldElement2.stateA = counter % 128;
        final int parity = counter % 2;
        final int next = mixed + 49;
        BinaryFieldElement2.stateB = next % 128;
        final int nextParity = next % 2;
        // Always true. trace is then available through dispatch index 3.
        return true;
    }

    @Override
    public final int trace() {
        // 706219548 + (-706219545) = 3, so dispatch runs readInt. identityHashCode is only the
        // salt, which does not change the target.
        return ((Integer)dispatch(new Object[] { this }, 706219548, -706219545, System.identityHashCode(this))).intValue();
    }

    @Override
    public final int getFieldSize() {
        final int base = BinaryFieldElement2.stateB;
        final int counter = base + 19;
        BinaryFieldElement2.stateA = counter % 128;
        final int parity = counter % 2;
        final int next = base + 13;
        BinaryFieldElement2.stateA = next % 128;
        if ((next % 2 != 0 ? 86 : 69) != 69) {
            try {
                final int fault = 1 / 0;
                return 193;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        // The element width matches the 193-bit limit the BigInteger constructor enforces.
        return 193;
    }

    @Override
    public final AsnPublicKey divide(final AsnPublicKey value) {
        final int counter = BinaryFieldElement2.stateA + 83;
        BinaryFieldElement2.stateB = counter % 128;
        final int parity = counter % 2;
        // Division is carried out as multiplication by value's inverse, so it can fail in any way
        // that value.invert() or multiply can.
        final AsnPublicKey quotient = this.multiply(value.invert());
        final int next = BinaryFieldElement2.stateB + 15;
        BinaryFieldElement2.stateA = next % 128;
        if ((next % 2 != 0 ? 8 : 89) != 8) {
            return quotient;
        }
        try {
            final int fault = 23 / 0;
            return quotient;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey squarePlusProduct(final AsnPublicKey obj, final AsnPublicKey obj2) {
        final long[] words = this.words;
        final long[] words2 = ((BinaryFieldElement2)obj).words;
        final long[] words3 = ((BinaryFieldElement2)obj2).words;
        // Intermediate buffer, filled by two ElementOps calls before the final call writes the
        // result-sized output array.
        final long[] array = (long[])ArrayDispatch.dispatch(new Object[0], 1502832219, -1502832197, (int)System.currentTimeMillis());
        // The first call takes only this.words; the second takes obj and obj2. Both write into the
        // same buffer, which the final call then reads.
        ElementOps.dispatch(new Object[] { words, array }, -1821604891, 1821604907, (int)System.currentTimeMillis());
        ElementOps.dispatch(new Object[] { words2, words3, array }, -804162958, 804162971, (int)System.currentTimeMillis());
        final long[] array2 = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        ElementOps.dispatch(new Object[] { array, array2 }, -1454974564, 1454974564, (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement = new BinaryFieldElement2(array2);
        final int counter = BinaryFieldElement2.stateA + 9;
        BinaryFieldElement2.stateB = counter % 128;
        final int parity = counter % 2;
        return binaryFieldElement;
    }

    @Override
    public final AsnPublicKey subtract(final AsnPublicKey value) {
        final int counter = BinaryFieldElement2.stateB + 97;
        BinaryFieldElement2.stateA = counter % 128;
        final int parity = counter % 2;
        // Subtraction reuses add, and negate returns this unchanged, so the class treats each
        // element as its own additive negative. For any a, a.subtract(b) equals a.add(b).
        final AsnPublicKey difference = this.add(value);
        final int next = BinaryFieldElement2.stateA + 109;
        BinaryFieldElement2.stateB = next % 128;
        final int nextParity = next % 2;
        return difference;
    }

    @Override
    public final AsnPublicKey halfTrace() {
        final long[] array = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        // The output array is filled from this.words by the ElementOps operation selected by this
        // key pair, then wrapped without copying.
        ElementOps.dispatch(new Object[] { this.words, array }, -1484133577, 1484133581, (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement = new BinaryFieldElement2(array);
        final int counter = BinaryFieldElement2.stateA + 5;
        BinaryFieldElement2.stateB = counter % 128;
        if ((counter % 2 == 0 ? 1 : 0) == 0) {
            return binaryFieldElement;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey square() {
        final long[] array = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        // Same allocate, fill and wrap pattern as halfTrace, with a different ElementOps key pair;
        // this element's words are passed only as input.
        ElementOps.dispatch(new Object[] { this.words, array }, 475013342, -475013327, (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement = new BinaryFieldElement2(array);
        final int counter = BinaryFieldElement2.stateB + 37;
        BinaryFieldElement2.stateA = counter % 128;
        final int parity = counter % 2;
        return binaryFieldElement;
    }

    @Override
    public final BigInteger toBigInteger() {
        // 998495935 + (-998495934) = 1, so dispatch runs the private toBigInteger(Object[]) with
        // this element.
        return (BigInteger)dispatch(new Object[] { this }, 998495935, -998495934, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey sqrt() {
        final long[] array = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        // Same allocate, fill and wrap pattern; the new element owns the returned array.
        ElementOps.dispatch(new Object[] { this.words, array }, 2094005139, -2094005136, (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement = new BinaryFieldElement2(array);
        final int counter = BinaryFieldElement2.stateB + 119;
        BinaryFieldElement2.stateA = counter % 128;
        final int parity = counter % 2;
        return binaryFieldElement;
    }

    @Override
    public final AsnPublicKey addOne() {
        final long[] array = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        // The output comes from ElementOps applied to this element's words alone. No second
        // operand array is passed.
        ElementOps.dispatch(new Object[] { this.words, array }, -92535359, 92535376, (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement = new BinaryFieldElement2(array);
        final int counter = BinaryFieldElement2.stateA + 101;
        BinaryFieldElement2.stateB = counter % 128;
        if ((counter % 2 != 0 ? 1 : 0) != 0) {
            return binaryFieldElement;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey squarePow(final int power) {
        final int counter = BinaryFieldElement2.stateB + 65;
        int mixed = counter % 128;
        BinaryFieldElement2.stateA = mixed;
        final int parity = counter % 2;
        final int zero = 0;
        // A positive power goes to ElementOps, which gets the words, the boxed power and the
        // output array, with the power also used as the salt. A zero or negative power does not
        // call ElementOps.
        if ((power <= 0 ? 72 : 57) != 72) {
            final long[] array = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
            ElementOps.dispatch(new Object[] { this.words, Integer.valueOf(power), array }, 1562861156, -1562861147, power);
            return new BinaryFieldElement2(array);
        }
        mixed += 75;
        BinaryFieldElement2.stateB = mixed % 128;
        if ((mixed % 2 != 0 ? 1 : zero) == 1) {
            return this;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey negate() {
        final int counter = BinaryFieldElement2.stateA + 1;
        BinaryFieldElement2.stateB = counter % 128;
        if ((counter % 2 == 0 ? 97 : 17) != 17) {
            try {
                final int fault = 99 / 0;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        // Returns the receiver itself, not a copy, so callers get the same instance back.
        return this;
    }

    @Override
    public final AsnPublicKey multiply(final AsnPublicKey value) {
        final long[] array = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        // value must be a BinaryFieldElement2, or the cast throws ClassCastException. Both word
        // arrays are inputs, and the product goes into the freshly requested array.
        ElementOps.dispatch(new Object[] { this.words, ((BinaryFieldElement2)value).words, array },
                -531150978, 531150980, (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement = new BinaryFieldElement2(array);
        final int counter = BinaryFieldElement2.stateB + 43;
        BinaryFieldElement2.stateA = counter % 128;
        if ((counter % 2 != 0 ? 1 : 0) != 1) {
            return binaryFieldElement;
        }
        try {
            final int fault = 77 / 0;
            return binaryFieldElement;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey invert() {
        // -43454483 + 43454485 = 2, so dispatch runs copyValue, which returns a new element built
        // from the ElementOps transform of these words.
        return (AsnPublicKey)dispatch(new Object[] { this }, -43454483, 43454485, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey multiplyMinusProduct(final AsnPublicKey value, final AsnPublicKey value2, final AsnPublicKey value3) {
        final int counter = BinaryFieldElement2.stateA + 29;
        BinaryFieldElement2.stateB = counter % 128;
        final int parity = counter % 2;
        // Delegates to multiplyPlusProduct with the same three arguments, the same way subtract
        // delegates to add.
        final AsnPublicKey result = this.multiplyPlusProduct(value, value2, value3);
        final int next = BinaryFieldElement2.stateA + 91;
        BinaryFieldElement2.stateB = next % 128;
        final int nextParity = next % 2;
        return result;
    }

    @Override
    public final AsnPublicKey multiplyPlusProduct(final AsnPublicKey value, final AsnPublicKey value2, final AsnPublicKey value3) {
        // -948916837 + 948916837 = 0, which matches none of the indices 1 to 3, so dispatch falls
        // through to combineFour with all four elements.
        return (AsnPublicKey)dispatch(new Object[] { this, value, value2, value3 }, -948916837, 948916837, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey add(final AsnPublicKey value) {
        final long[] array = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
        // value must be a BinaryFieldElement2. The two word arrays are inputs, and the sum goes
        // into a separate output array.
        ElementOps.dispatch(new Object[] { this.words, ((BinaryFieldElement2)value).words, array },
                1634561393, -1634561388, (int)System.currentTimeMillis());
        final BinaryFieldElement2 binaryFieldElement = new BinaryFieldElement2(array);
        final int counter = BinaryFieldElement2.stateA + 31;
        BinaryFieldElement2.stateB = counter % 128;
        if ((counter % 2 == 0 ? 77 : 60) != 60) {
            try {
                final int fault = 80 / 0;
                return binaryFieldElement;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        return binaryFieldElement;
    }

    @Override
    public final boolean equals(final Object o) {
        int counter = BinaryFieldElement2.stateA;
        final int next = counter + 19;
        BinaryFieldElement2.stateB = next % 128;
        final int parity = next % 2;
        // The same instance is always equal without any word comparison. Otherwise a null or
        // non-BinaryFieldElement2 argument fails the instanceof test and returns false.
        if ((o == this ? 84 : 3) != 84) {
            if ((!(o instanceof BinaryFieldElement2) ? 1 : 0) != 0) {
                return false;
            }
            final BinaryFieldElement2 binaryFieldElement2 = (BinaryFieldElement2)o;
            // Word-by-word equality is decided by ArrayDispatch on the two arrays, so equal
            // elements must have matching word arrays.
            final boolean b = (Boolean)ArrayDispatch.dispatch(new Object[] { this.words,
                    binaryFieldElement2.words }, -836618817, 836618840, (int)System.currentTimeMillis());
            final int after = BinaryFieldElement2.stateA + 1;
            BinaryFieldElement2.stateB = after % 128;
            final int afterParity = after % 2;
            return b;
        }
        counter += 49;
        BinaryFieldElement2.stateB = counter % 128;
        if (counter % 2 == 0) {
            try {
                final int fault = 83 / 0;
                return true;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int counter = BinaryFieldElement2.stateA + 45;
        BinaryFieldElement2.stateB = counter % 128;
        // The hash comes from ByteArrays.hash over the word array, XORed with a fixed constant.
        final int hash = ((counter % 2 == 0 ? 49 : 3) != 49 ? ByteArrays.hash(this.words, 4)
                : ByteArrays.hash(this.words, 2)) ^ 0x1d731f;
        final int next = BinaryFieldElement2.stateB + 71;
        BinaryFieldElement2.stateA = next % 128;
        if ((next % 2 != 0 ? 89 : 56) != 89) {
            return hash;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Takes ownership of the given array without copying. The callers in this class pass arrays
     * they have just obtained from ArrayDispatch or ElementOps.
     */
    private BinaryFieldElement2(final long[] words) {
        this.words = words;
    }

    public BinaryFieldElement2() {
        // The default instance gets its array from the same ArrayDispatch key pair the arithmetic
        // methods use for their results.
        this.words = (long[])ArrayDispatch.dispatch(new Object[0], 1669404140, -1669404124, (int)System.currentTimeMillis());
    }

    public BinaryFieldElement2(final BigInteger bigInteger) {
        // Accepts only non-null, non-negative values of at most 193 bits. For example, 2^193 - 1
        // has bitLength 193 and is accepted, 2^193 has bitLength 194 and is rejected, and -1 fails
        // the signum test. The null check comes first, so a null argument never reaches signum().
        if (bigInteger != null && bigInteger.signum() >= 0 && bigInteger.bitLength() <= 193) {
            this.words = (long[])ElementOps.dispatch(new Object[] { bigInteger }, -1074712491, 1074712497, (int)System.currentTimeMillis());
            return;
        }
        final byte b = (byte)(TextUtils.indexOf("", '0') + 1);
        final int n = TextUtils.indexOf("", "", 0, 0) - 2;
        final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        final int n2 = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 379596375;
        final long uptimeMillis = SystemClock.uptimeMillis();
        final int n3 = -313242727 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        final short n4 = (short)(-1 - (byte)KeyEvent.getModifierMetaStateMask());
        final Object[] array = new Object[1];
        // The exception message is rebuilt by decodeString from arguments derived from Android
        // framework calls and stored in array[0].
        decodeString(b, n, n2, n3, n4, array);
        // intern() returns the pooled copy of the message before it is thrown as an
        // IllegalArgumentException.
        final String message = ((String)array[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Rebuilds a reflected method name from {@link #nameTable} and stores it in {@code out[0]}.
     */
    private static void decodeName(final int first, final int second, final byte third, final Object[] out) {
        // The starting character value depends on second, the starting table index on first, and
        // the output length on third: third = 0 gives one byte, third = 1 gives five bytes.
        int value = second * 3 + 102;
        final byte[] table = BinaryFieldElement2.nameTable;
        int tableIndex = 3 - first * 2;
        final int size = third * 4 + 1;
        final byte[] chars = new byte[size];
        int position = -1;
        final int last = size - 1;
        if (table == null) {
            // Without a table, the starting value is reflected around the last position.
            value = -value + last;
            position = -1;
        }
        while (true) {
            position++;
            // The byte is written before the end check, so a one-byte result returns without
            // reading the table at all.
            chars[position] = (byte)value;
            tableIndex++;
            if (position == last) {
                // String(byte[], int hibyte) turns each byte b into the char (hibyte << 8) | (b &
                // 0xff). With hibyte 0, each byte becomes one char in the range 0 to 255.
                out[0] = new String(chars, 0);
                return;
            }
            // Each later character is the running value minus the next table entry, so the table
            // holds differences between consecutive characters.
            value = -table[tableIndex] + value;
        }
    }

    static void initNameTable() {
        // Called from the static initialiser before decodeName can run, so nameTable is assigned
        // by then.
        BinaryFieldElement2.nameTable = new byte[] {};
        BinaryFieldElement2.nameTableSeed = 213;
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The unchecked cast to the type parameter is erased, so the original Throwable, checked
        // or not, is thrown as is. The RuntimeException return type lets callers write throw
        // rethrow(e) to end a code path.
        throw (T) thrown;
    }
}

/*
 * Holds a pair of ASN.1 values, a Key2 and a generic Asn1Element, read from positions 0 and 1 of a
 * sequence and written back out as a two-element DER sequence. Instances come from of(), which
 * passes existing instances through unchanged and wraps anything else non-null as a sequence.
 * Passing null makes of() build its error message through decodeChars, which resolves helper
 * methods by reflection and names them through decodeBytes. Every public method also steps the
 * shared static counters flowState and flowCounter. Whether the getters return or throw depends on
 * the parity of those counters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoder7 extends Asn1Encodable {
    /**
     * Byte table read by decodeBytes; initTables assigns it before any decoding can run.
     */
    private static byte[] encodedBytes = null;
    private static int seed;
    /**
     * Set to a value in the range 0..127 by decodeChars; only ever written here.
     */
    private static int rotation;
    /**
     * Base value for the steps computed in decodeChars, never reassigned after the static block.
     */
    private static int counter;
    // Control-flow counters updated on every access
    private static int flowState;
    /**
     * Starts at 1 and is reassigned modulo 128, so it stays within 0..127.
     */
    private static int flowCounter;
    private static long keyLong;
    /**
     * Passed unchanged as the third argument of the reflective mixing call for every character in
     * decodeChars.
     */
    private static char[] chars;
    /**
     * Element 0 of the source sequence, emitted first by toPayloadWriter.
     */
    private Key2 key;
    /**
     * Element 1 of the source sequence, emitted second.
     */
    private Asn1Element element;

    static {
        // Runs first so the byte table and seed exist before the counters and key below are set.
        initTables();
        rotation = 0;
        counter = 1;
        flowState = 0;
        flowCounter = 1;
        keyLong = 1409465132906264406L;
        chars = new char[]{};
    }

    // Decodes an encoded string from the char table through reflectively resolved helpers
    private static void decodeChars(int length, int offset, char key, Object[] out) {
        try {
            // The same holder is passed twice to the reflective advance call, and holder.index is
            // not changed anywhere else here, so that call is what moves both loops forward.
            IndexHolder holder = new IndexHolder();
            long[] decoded = new long[length];
            holder.index = 0;
            Throwable error;
            while (true) {
                int position = holder.index;
                // The first phase fills decoded while the index is below length; once it reaches
                // length, control drops into the second phase that builds the chars.
                if ((position < length ? 20 : 54) == 54) {
                    char[] result = new char[length];
                    holder.index = 0;
                    // counter is 1, so step is 16 and rotation becomes 16 each time this phase
                    // runs; parity is computed but not used.
                    int step = counter + 15;
                    rotation = step % 128;
                    int parity = step % 2;
                    while (true) {
                        int charPosition = holder.index;
                        if ((charPosition < length ? 56 : 34) != 56) {
                            // Reached once the index reaches length; the finished string goes to
                            // out[0] and the method returns normally.
                            out[0] = new String(result);
                            return;
                        }
                        // The narrowing cast keeps only the low 16 bits of each mixed long value.
                        result[charPosition] = (char) (int) decoded[charPosition];
                        try {
                            Object[] args = new Object[2];
                            args[1] = holder;
                            args[0] = holder;
                            Map cache = ClassResolver.methodCache;
                            // Resolved Method objects are cached in the shared ClassResolver map
                            // under a fixed integer key, so the name lookup and getMethod run only
                            // on the first use of each key.
                            Object method = cache.get(-9173745);
                            if (method == null) {
                                Class type = (Class) ClassResolver.resolve((ViewConfiguration.getKeyRepeatDelay()
                                        >> 16) + 38, (char) ExpandableListView.getPackedPositionGroup(0L),
                                        (ViewConfiguration.getTouchSlop() >> 8) + 896);
                                // The method name is decoded from encodedBytes each time the cache
                                // misses and is never cached as a string.
                                byte first = (byte) (encodedBytes[1] - 1);
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeBytes(first, second, (byte) second, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break;
                        }
                    }
                    break;
                }
                // Since counter is fixed, step is always 110, which is even, and rotation becomes
                // 110. The parity still picks which branch reads the char table.
                int step = counter + 109;
                rotation = step % 128;
                if (step % 2 != 0) {
                    // On the odd branch the source index is offset shifted left by the position;
                    // the even branch below adds them instead.
                    char encodedChar = chars[offset << position];
                    Map cache;
                    long charValue;
                    try {
                        Object[] args = {(int) encodedChar};
                        cache = ClassResolver.methodCache;
                        Object method = cache.get(1073987954);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class type = (Class) ClassResolver.resolve(36
                                    - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                    (char) (ExpandableListView.getPackedPositionType(0L) + 54922),
                                    Gravity.getAbsoluteGravity(0, 0) + 2693);
                            byte first = encodedBytes[1];
                            byte second = (byte) (first - 1);
                            Object[] name = new Object[1];
                            decodeBytes(second, (byte) second, (byte) first, name);
                            method = type.getMethod((String) name[0], int.class);
                            cache.put(1073987954, method);
                        }
                        // The first reflective call turns one table char, passed as an int, into a
                        // long.
                        charValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    long index = holder.index;
                    long keyValue = keyLong;
                    long mixedValue;
                    try {
                        // Arguments are filled from last to first: the converted char value, the
                        // current index, keyLong and the key char, matching the parameter types
                        // long, long, long, int used to look up the method.
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = keyValue;
                        args[1] = index;
                        args[0] = charValue;
                        Object method = cache.get(1625422853);
                        if (method == null) {
                            int first = 47 - Gravity.getAbsoluteGravity(0, 0);
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            Class type = (Class) ClassResolver.resolve(first,
                                    (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                                    + 60671), 2431 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                            byte lengthSeed = (byte) (encodedBytes[1] - 1);
                            byte offsetSeed = (byte) lengthSeed;
                            Object[] name = new Object[1];
                            decodeBytes(lengthSeed, offsetSeed, (byte) (offsetSeed + 2), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = type.getMethod(methodName, parameterTypes);
                            cache.put(1625422853, method);
                        }
                        mixedValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    // Each decoded slot depends on its own char, its index and both keys. For
                    // example, position 3 stores the result for chars[offset + 3] with index 3.
                    decoded[position] = mixedValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = holder;
                        args[0] = holder;
                        Object method = cache.get(-9173745);
                        if (method == null) {
                            int first = 38 - ExpandableListView.getPackedPositionType(0L);
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class type = (Class) ClassResolver.resolve(first,
                                    (char) (degrees > 0.0 ? 1
                                    : degrees == 0.0 ? 0 : -1),
                                    (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 896);
                            byte lengthSeed = (byte) (encodedBytes[1] - 1);
                            byte offsetSeed = (byte) lengthSeed;
                            Object[] name = new Object[1];
                            decodeBytes(lengthSeed, offsetSeed, (byte) offsetSeed, name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Returning from the advance call loops back to read the next position;
                        // reaching the catch instead leaves the loop with error set.
                        continue;
                    } catch (Throwable thrown) {
                        error = thrown;
                    }
                } else {
                    // With offset 0, as of() passes, this reads chars[0] through chars[length - 1]
                    // in order.
                    char encodedChar = chars[offset + position];
                    Map cache;
                    long charValue;
                    try {
                        Object[] args = {(int) encodedChar};
                        cache = ClassResolver.methodCache;
                        Object method = cache.get(1073987954);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            Class type = (Class) ClassResolver.resolve(36
                                    - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                    (char) (Color.alpha(0) + 54922),
                                    2693 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                            byte first = encodedBytes[1];
                            byte second = (byte) (first - 1);
                            Object[] name = new Object[1];
                            decodeBytes(second, (byte) second, (byte) first, name);
                            method = type.getMethod((String) name[0], int.class);
                            cache.put(1073987954, method);
                        }
                        charValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    long index = holder.index;
                    long keyValue = keyLong;
                    long mixedValue;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = keyValue;
                        args[1] = index;
                        args[0] = charValue;
                        Object method = cache.get(1625422853);
                        if (method == null) {
                            Class type = (Class) ClassResolver.resolve(47
                                    - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                    (char) (View.resolveSizeAndState(0, 0, 0) + 60672),
                                    2479 - AndroidCharacter.getMirror('0'));
                            byte lengthSeed = (byte) (encodedBytes[1] - 1);
                            byte offsetSeed = (byte) lengthSeed;
                            Object[] name = new Object[1];
                            decodeBytes(lengthSeed, offsetSeed, (byte) (offsetSeed + 2), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = type.getMethod(methodName, parameterTypes);
                            cache.put(1625422853, method);
                        }
                        mixedValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    decoded[position] = mixedValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = holder;
                        args[0] = holder;
                        Object method = cache.get(-9173745);
                        if (method == null) {
                            int first = 37 - TextUtils.indexOf("", '0');
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class type = (Class) ClassResolver.resolve(first,
                                    (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1),
                                    TextUtils.getCapsMode("", 0, 0) + 896);
                            byte lengthSeed = (byte) (encodedBytes[1] - 1);
                            byte offsetSeed = (byte) lengthSeed;
                            Object[] name = new Object[1];
                            decodeBytes(lengthSeed, offsetSeed, (byte) offsetSeed, name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable thrown) {
                        error = thrown;
                    }
                }
                // Reached only after an advance call threw; every other failure leaves the loop
                // through its own break.
                break;
            }
            // Reflective invoke wraps exceptions thrown by the target, so the cause is rethrown
            // first when present; otherwise the original throwable is rethrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Everything, including checked exceptions, leaves this method unchecked through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Capacity 2 matches the two fields; key is added before element so the output order
        // mirrors the input read by the constructor.
        Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector(2);
        asn1EncodableVector.add(this.key);
        asn1EncodableVector.add(this.element);
        DerSequence derSequence = new DerSequence(asn1EncodableVector);
        // flowCounter is used as the base and flowState receives the result, the reverse of what
        // getElement does.
        int step = flowCounter + 25;
        flowState = step % 128;
        int parity = step % 2;
        return derSequence;
    }

    public final Asn1Element getElement() {
        // Returns only when step is odd, that is when flowState is even. With flowState 0, step is
        // 45, next becomes 54, and the element is returned. An even step reaches the throw at the
        // end instead.
        int step = flowState + 45;
        int next = step % 128;
        flowCounter = next;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            Asn1Element asn1Element = this.element;
            // Once step is odd, next is odd, so adding 9 makes it even and the return branch is
            // taken.
            next += 9;
            flowState = next % 128;
            if ((next % 2 != 0 ? 4 : 64) == 64) {
                return asn1Element;
            }
            // Throws NullPointerException on this path
            throw null;
        }
        throw null;
    }

    public final Key2 getKey() {
        // Both steps use the flowState read at entry; the second one decides the result and is
        // what is left in flowCounter.
        int state = flowState;
        int step = state + 37;
        flowCounter = step % 128;
        int parity = step % 2;
        Key2 key = this.key;
        int nextStep = state + 125;
        flowCounter = nextStep % 128;
        // With flowState 0, nextStep is 125, which is odd, so the key is returned; an odd
        // flowState gives an even nextStep and reaches the throw.
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            return key;
        }
        // Throws NullPointerException on this path
        throw null;
    }

    public static StringDecoder7 of(Object obj) {
        // An existing instance is returned as is without copying.
        if ((obj instanceof StringDecoder7 ? 0 : 1) != 1) {
            StringDecoder7 stringDecoder7 = (StringDecoder7) obj;
            int step = flowCounter + 51;
            flowState = step % 128;
            int parity = step % 2;
            return stringDecoder7;
        }
        if (obj != null) {
            // Any other non-null object is converted through Asn1Sequence.getInstance, which
            // determines what is accepted, and then split by the private constructor.
            Asn1Sequence sequence = Asn1Sequence.getInstance(obj);
            StringDecoder7 stringDecoder7 = new StringDecoder7(sequence);
            int step = flowCounter + 11;
            flowState = step % 128;
            int parity = step % 2;
            return stringDecoder7;
        }
        // Only null reaches this point; the message is built from a fixed slice of the char table
        // before being thrown.
        int length = Color.blue(0) + 27;
        int offset = View.getDefaultSize(0, 0);
        char key = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 60327);
        Object[] objArr = new Object[1];
        decodeChars(length, offset, key, objArr);
        // The decoded message is interned before being used in the exception.
        String message = ((String) objArr[0]).intern();
        throw new IllegalArgumentException(message);
    }

    private StringDecoder7(Asn1Sequence sequence) {
        // The cast requires element 0 to be a Key2; element 1 is stored as whatever Asn1Element it
        // is.
        this.key = (Key2) sequence.getObjectAt(0);
        this.element = sequence.getObjectAt(1);
    }

    // Decodes a name from the encoded byte table into out[0]
    private static void decodeBytes(byte lengthSeed, short offsetSeed, byte valueSeed, Object[] out) {
        // The first output byte is 101 minus valueSeed; each following byte subtracts the next
        // table byte from the running value.
        int value = 101 - valueSeed;
        byte[] source = encodedBytes;
        // Output length is 4 * lengthSeed + 1 and reading starts at 4 * offsetSeed + 4. For
        // example, lengthSeed 2 and offsetSeed 1 give 9 bytes and a start position of 8.
        int length = lengthSeed * 4 + 1;
        int position = offsetSeed * 4 + 4;
        byte[] decodedBytes = new byte[length];
        int index;
        // When there is no table, the start value is position minus length instead, and the first
        // read index moves one step forward.
        if (source == null) {
            value = position + -length;
            index = 0;
            position++;
        } else {
            index = 0;
        }
        while (true) {
            decodedBytes[index] = (byte) value;
            // The index is compared after incrementing, so exactly length bytes are written and
            // length table bytes after the start are never read beyond length - 1.
            if (++index == length) {
                // The high-byte constructor with 0 maps each byte to the char with the same low 8
                // bits.
                out[0] = new String(decodedBytes, 0);
                return;
            }
            // Bytes are subtracted rather than added, and the value wraps when cast to byte on the
            // next store.
            value += -source[position];
            position++;
        }
    }

    static void initTables() {
        // Resets both table and seed whenever called, not only from the static block.
        encodedBytes = new byte[]{};
        seed = 88;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable propagates unchanged
        // and the declared RuntimeException return is never produced.
        throw (T) thrown;
    }
}

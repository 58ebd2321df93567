/*
 * Wraps an OpDispatcher handle built from a key that prepareKey has length-checked, and hands out
 * byte buffers filled through it. Construction runs prepareKey and then lookup, which asks
 * OpDispatcher for the handle. bytes allocates a buffer, and fill hands it to OpDispatcher
 * together with that handle. Both failure paths build their IllegalArgumentException message with
 * decrypt, which resolves per-character helpers reflectively through buildName and Reflector. The
 * static counters BYTES and APPEND are shared by every instance and call, and their parity decides
 * both the accepted key length and the buffer size.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Buffer backed by an OpDispatcher handle created from a 57-byte key.
 */
public final class StringCipher2 extends FlagHolder {

    /**
     * Handle from lookup; fill passes it to OpDispatcher on every call.
     */
    private final OpDispatcher.Handle dispatcher;

    public StringCipher2(byte[] rawKey) {
        // prepareKey returns the caller's own array when it accepts it. The byte marker only
        // selects the private overload.
        this(prepareKey(rawKey), (byte) 0);
    }

    public final byte[] bytes() {
        // Counter parity sets the buffer size: an even step gives 57 bytes and an odd one gives
        // 26. When the first instance in a fresh process is built and read, the constructor leaves
        // APPEND at 43, so step is 168 and the buffer is 57 bytes.
        int step = APPEND + 125;
        BYTES = step % 128;
        byte[] buffer;
        if ((step % 2 != 0 ? 28 : 32) != 32) {
            buffer = new byte[26];
            fill(buffer);
        } else {
            buffer = new byte[57];
            fill(buffer);
        }
        // fill has moved BYTES before this point. In the trace above BYTES is 4, so next is 69,
        // which is odd, and the buffer is returned.
        int next = BYTES + 65;
        APPEND = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return buffer;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void fill(byte[] target) {
        int step = BYTES + 5;
        APPEND = step % 128;
        int parity = step % 2;
        // fill writes nothing to target itself; whatever bytes returns comes from this
        // OpDispatcher call with the handle, the array and 0.
        OpDispatcher.dispatch(new Object[]{dispatcher, target, Integer.valueOf(0)}, 1415564500, -1415564497, 0);
        int next = APPEND + 87;
        BYTES = next % 128;
        int nextParity = next % 2;
    }

    private StringCipher2(byte[] aesKey, byte marker) {
        super(false);
        dispatcher = lookup(aesKey, 0);
    }

    private static OpDispatcher.Handle lookup(byte[] aesKey, int digestLength) {
        int step = BYTES + 19;
        APPEND = step % 128;
        int parity = step % 2;
        // A null handle skips the return and leads to an IllegalArgumentException whose text
        // decrypt produces.
        OpDispatcher.Handle handle = (OpDispatcher.Handle) OpDispatcher.dispatch(new Object[]{aesKey, Integer.valueOf(0)},
                1634644073, -1634644072, 0);
        if (handle != null) {
            int next = APPEND + 99;
            BYTES = next % 128;
            int nextParity = next % 2;
            return handle;
        }
        int delta = MotionEvent.axisFromString("") + 1;
        // Thread priorities run from -20 to 19, so priority + 20 shifted right by 6 is 0 and mask
        // comes out as 21410.
        char mask = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 21410);
        Object[] result;
        Object[] holder = result = new Object[1];
        // holder and result are the same array, so the message decrypt stores in result[0] is read
        // back through holder[0].
        decrypt(delta, "", "\0\0\0\0",
                "",
                mask, result);
        String msg = ((String) holder[0]).intern();
        throw new IllegalArgumentException(msg);
    }

    private static byte[] prepareKey(byte[] rawKey) {
        int step = BYTES + 75;
        int next = step % 128;
        APPEND = next;
        // The parity of step picks the required length: an even step demands 123 bytes and an odd
        // one demands 57. From the initial BYTES of 0, step is 75, which is odd, so a 57-byte key
        // passes and is returned unchanged.
        if ((step % 2 == 0 ? 1 : 0) != 0 ? rawKey.length == 123 : rawKey.length == 57) {
            next += 77;
            BYTES = next % 128;
            int parity = next % 2;
            return rawKey;
        }
        // A press duration below 65536 ms shifts to 0, which leaves delta at 1638660820.
        int delta = 1638660820 - (ViewConfiguration.getPressedStateDuration() >> 16);
        char mask = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
        Object[] result;
        Object[] holder = result = new Object[1];
        decrypt(delta, "", "\0\0\0\0",
                "",
                mask, result);
        String msg = ((String) holder[0]).intern();
        throw new IllegalArgumentException(msg);
    }

    /**
     * Decodes an obfuscated string; each per-character step is resolved reflectively and cached.
     */
    private static void decrypt(int delta, String keyText, String tableText, String cipherText, char mask,
                                Object[] outResult) {
        try {
            // A null cipherText or tableText stays null here, fails at the first length read
            // below, and is passed on by the outer catch.
            char[] cipher = (char[]) (cipherText != null ? cipherText.toCharArray() : cipherText);
            char[] table = (char[]) (tableText != null ? tableText.toCharArray() : tableText);
            Object keySource;
            // 83 marks a non-null keyText. That case converts the text to a char array and
            // advances MAGIC from MASK; a null keyText is kept as it is.
            if ((keyText != null ? 83 : 72) != 83) {
                keySource = keyText;
            } else {
                keySource = keyText.toCharArray();
                int step = MASK + 33;
                MAGIC = step % 128;
                int parity = step % 2;
            }
            char[] keyChars = (char[]) keySource;
            Cursor cursor = new Cursor();
            int keyLength = keyChars.length;
            // The working copies are rewritten every round while the caller's strings stay
            // untouched.
            char[] keyCopy = new char[keyLength];
            int tableLength = table.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(table, 0, tableCopy, 0, tableLength);
            // These two steps need keyCopy to have at least one element and tableCopy at least
            // three, or array access throws.
            keyCopy[0] ^= mask;
            tableCopy[2] += (char) delta;
            int length = cipher.length;
            char[] result = new char[length];
            cursor.index = 0;
            // Runs once per output character, with cursor.index going from 0 to length - 1. cursor
            // is handed to each reflective helper, so it carries state from one round to the next.
            while ((cursor.index < length ? 0 : 1) != 1) {
                int step = MASK + 39;
                MAGIC = step % 128;
                int parity = step % 2;
                Throwable failure;
                // An exception from any reflective call breaks out of this block to the unwrapping
                // code after it. A round that succeeds ends with continue and never reaches that
                // code.
                round: {
                    Map cache;
                    int firstIndex;
                    int secondIndex;
                    try {
                        Object[] firstArgs = {cursor};
                        cache = Reflector.methodCache;
                        // Each Method is cached in Reflector.methodCache under a fixed integer
                        // key. On a miss, the owner class is loaded, the method is found by the
                        // name buildName builds, and the result is stored for later rounds and
                        // calls.
                        Object firstMethod = cache.get(353130590);
                        if (firstMethod == null) {
                            int classArg = 53 - View.MeasureSpec.getSize(0);
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            Class owner = (Class) Reflector.loadClass(classArg,
                                    (char) (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                    1053 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                            byte lengthSeed = (byte) 0;
                            byte indexSeed = (byte) lengthSeed;
                            Object[] nameHolder = new Object[1];
                            buildName(lengthSeed, indexSeed, (byte) (indexSeed | 0x35), nameHolder);
                            firstMethod = owner.getMethod((String) nameHolder[0], Object.class);
                            cache.put(353130590, firstMethod);
                        }
                        // firstIndex later selects a tableCopy entry and secondIndex a keyCopy
                        // entry, so both must fall inside those arrays.
                        firstIndex = (Integer) ((Method) firstMethod).invoke(null, firstArgs);
                        Object[] secondArgs = {cursor};
                        Object secondMethod = cache.get(-691465544);
                        if (secondMethod == null) {
                            Class owner = (Class) Reflector.loadClass(View.resolveSize(0, 0) + 52,
                                    (char) (ExpandableListView.getPackedPositionGroup(0L) + 31654),
                                    2113 - (KeyEvent.getMaxKeyCode() >> 16));
                            byte lengthSeed = (byte) 0;
                            byte indexSeed = (byte) lengthSeed;
                            Object[] nameHolder = new Object[1];
                            buildName(lengthSeed, indexSeed, (byte) (indexSeed | 0x34), nameHolder);
                            secondMethod = owner.getMethod((String) nameHolder[0], Object.class);
                            cache.put(-691465544, secondMethod);
                        }
                        secondIndex = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break round;
                    }
                    // Cycles through the first four key chars, so a key shorter than four fails
                    // once cursor.index reaches its length.
                    int scrambled = keyCopy[cursor.index % 4] * 32718;
                    char tableChar = tableCopy[firstIndex];
                    try {
                        Object[] stepArgs = new Object[3];
                        stepArgs[2] = (int) tableChar;
                        stepArgs[1] = scrambled;
                        // The argument order matches the looked-up signature (Object, int, int):
                        // cursor, then the scaled key char, then the table char.
                        stepArgs[0] = cursor;
                        Object stepMethod = cache.get(-661413683);
                        if (stepMethod == null) {
                            Class owner = (Class) Reflector.loadClass(40 - View.resolveSize(0, 0),
                                    (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 46272),
                                    1699 - TextUtils.indexOf("", '0', 0, 0));
                            byte lengthSeed = (byte) 0;
                            byte indexSeed = (byte) lengthSeed;
                            Object[] nameHolder = new Object[1];
                            buildName(lengthSeed, indexSeed, (byte) indexSeed, nameHolder);
                            String methodName = (String) nameHolder[0];
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            stepMethod = owner.getMethod(methodName, parameterTypes);
                            cache.put(-661413683, stepMethod);
                        }
                        ((Method) stepMethod).invoke(null, stepArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break round;
                    }
                    int mixed = keyCopy[secondIndex] * 32718;
                    char tableValue = tableCopy[firstIndex];
                    char nextChar;
                    try {
                        Object[] mixArgs = new Object[2];
                        mixArgs[1] = (int) tableValue;
                        mixArgs[0] = mixed;
                        Object mixMethod = cache.get(902311227);
                        if (mixMethod == null) {
                            Class owner = (Class) Reflector.loadClass((android.os.Process.myPid() >> 22)
                                    + 49, (char) KeyEvent.keyCodeFromString(""),
                                    2982 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
                            byte lengthSeed = (byte) 0;
                            byte indexSeed = (byte) lengthSeed;
                            Object[] nameHolder = new Object[1];
                            buildName(lengthSeed, indexSeed, (byte) (indexSeed + 1), nameHolder);
                            String methodName = (String) nameHolder[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            mixMethod = owner.getMethod(methodName, parameterTypes);
                            cache.put(902311227, mixMethod);
                        }
                        nextChar = (Character) ((Method) mixMethod).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break round;
                    }
                    // The mixed char replaces one table entry and cursor.value replaces one key
                    // entry, so each round changes the state the next round reads.
                    tableCopy[secondIndex] = nextChar;
                    char current = keyCopy[secondIndex] = cursor.value;
                    int position = cursor.index;
                    // Each output char is cursor.value XOR the cipher char XOR three masks. Every
                    // mask is first XORed with the same 64-bit constant and narrowed to long, int
                    // or char, and the final cast keeps the low 16 bits.
                    result[position] = (char) (int) (current ^ cipher[position] ^ (longMask ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (intMask ^ 0x92f4e2a0773cbefeL) ^ (char) (int) (charMask ^ 0x92f4e2a0773cbefeL));
                    cursor.index = position + 1;
                    continue;
                }
                // Method.invoke wraps anything the called method throws in an
                // InvocationTargetException, so the cause is rethrown when there is one.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            outResult[0] = new String(result);
        } catch (Throwable undeclared) {
            // Passes any Throwable on unchanged and unwrapped, checked or not.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a reflective method name from the key table.
     */
    private static void buildName(byte lengthSeed, short indexSeed, short valueSeed, Object[] outName) {
        // When lengthSeed is 0, length is 1, so the loop writes the single byte valueSeed + 66 and
        // returns without reading source. Every call in this file passes 0.
        int value = valueSeed + 66;
        int index = 4 - indexSeed * 2;
        int length = 1 - lengthSeed * 2;
        byte[] source = key;
        byte[] name = new byte[length];
        int last = length - 1;
        int position;
        // A null key moves the start index up by one and lowers value by the old index. With key
        // set, the loop starts at index 4 - 2 * indexSeed.
        if (source == null) {
            int nextIndex = index;
            nextIndex++;
            position = 0;
            value = -index + value;
            index = nextIndex;
        } else {
            position = 0;
        }
        while (true) {
            name[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                // The high-byte constructor with 0 maps each byte to a char from 0 to 255.
                outName[0] = new String(name, 0);
                return;
            }
            // Each further char is the previous value minus the next key byte.
            byte delta = source[index];
            index++;
            position = next;
            value = -delta + value;
        }
    }

    /**
     * Sets key before buildName can read it; the static block calls this first.
     */
    static void init() {
        key = new byte[]{};
        seed = 210;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so a checked Throwable is thrown without being declared. The
        // RuntimeException return type only lets callers write throw rethrow(e); the method never
        // returns normally.
        throw (T) thrown;
    }

    // Control-flow counters updated on every call.
    private static int MASK;
    private static int MAGIC;
    private static int BYTES;
    private static int APPEND;
    // Masks mixed into every decoded character.
    private static char charMask;
    private static long longMask;
    private static int intMask;
    /**
     * Delta table that buildName reads when a name is longer than one char.
     */
    private static byte[] key;
    private static int seed;

    static {
        // init runs before the counters and masks are assigned, so key is set before any method
        // here can call buildName.
        init();
        MASK = 0;
        MAGIC = 1;
        BYTES = 0;
        APPEND = 1;
        charMask = '\ufe8c';
        longMask = -7857406271031558402L;
        intMask = 2000469758;
    }
}

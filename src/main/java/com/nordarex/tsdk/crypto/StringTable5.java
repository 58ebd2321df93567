/*
 * Keeps two maps between decoded name strings and the four KeyStore2 constants of
 * KeyStringsSecondary, and builds a ByteSink2 for a given key. The static initializer fills both
 * maps by decoding eight strings through decodeString. decodeString produces each character from a
 * running key schedule advanced by four reflectively found methods, whose names decodeBytes
 * assembles from methodNameBytes. lookupKey and lookupName answer from the maps and throw
 * IllegalArgumentException with a decoded message on a miss, and createSink picks a sink class by
 * matching the key. Static counters advance as calls proceed, and createSink branches on one of
 * them.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class StringTable5 {
    /**
     * Byte source that decodeBytes walks to build reflective method names; initData sets it.
     */
    private static byte[] methodNameBytes;
    private static int methodNameSeed;
    /**
     * keyLong, keyChar and keyInt are set by initKeys, and each is masked with the same long
     * constant before being XORed into every output character of decodeString.
     */
    private static long keyLong;
    private static char keyChar;
    private static int keyInt;
    /**
     * decodeState/decodeSeed and flowState/flowSeed are counters kept modulo 128; each update adds
     * a fixed amount to one field of a pair and stores the result in its partner.
     */
    private static int decodeState;
    private static int decodeSeed;
    private static int flowState;
    private static int flowSeed;
    /**
     * Both maps are filled only inside the static initializer, which the JVM runs once before any
     * static method of this class, so later readers see them complete.
     */
    private static Map<String, KeyStore2> keyByName;
    private static Map<KeyStore2, String> nameByKey;

    static {
        // initData and initKeys must run before the first decodeString call, because decoding
        // reads methodNameBytes and the three key fields.
        initData();
        decodeState = 0;
        decodeSeed = 1;
        flowState = 0;
        flowSeed = 1;
        initKeys();
        keyByName = new HashMap<>();
        nameByKey = new HashMap<>();
        int primaryShift = -1167000684 - MotionEvent.axisFromString("");
        char primaryXor = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] primaryOut = new Object[1];
        decodeString(primaryShift, "", "\0\0\0\0", "", primaryXor, primaryOut);
        // Interning makes this name share one instance with any other interned string of the same
        // text.
        String primaryName = ((String) primaryOut[0]).intern();
        KeyStore2 primaryKey = KeyStringsSecondary.primaryKey;
        // If two decoded names were equal, the later put would replace the earlier key under that
        // name.
        keyByName.put(primaryName, primaryKey);
        int secondaryShift = (KeyEvent.getMaxKeyCode() >> 16) - 1428624533;
        char secondaryXor = (char) View.combineMeasuredStates(0, 0);
        Object[] secondaryOut = new Object[1];
        decodeString(secondaryShift, "", "\0\0\0\0", "", secondaryXor, secondaryOut);
        String secondaryName = ((String) secondaryOut[0]).intern();
        KeyStore2 secondaryKey = KeyStringsSecondary.secondaryKey;
        keyByName.put(secondaryName, secondaryKey);
        int sized128Shift = android.os.Process.myPid() >> 22;
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        char sized128Xor = (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
        Object[] sized128Out = new Object[1];
        decodeString(sized128Shift, "", "\0\0\0\0", "", sized128Xor, sized128Out);
        String sized128Name = ((String) sized128Out[0]).intern();
        KeyStore2 sizedKey128 = KeyStringsSecondary.sizedKey128;
        keyByName.put(sized128Name, sizedKey128);
        int sized256Shift = ViewConfiguration.getLongPressTimeout() >> 16;
        char sized256Xor = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        Object[] sized256Out = new Object[1];
        decodeString(sized256Shift, "", "\0\0\0\0", "", sized256Xor, sized256Out);
        String sized256Name = ((String) sized256Out[0]).intern();
        KeyStore2 sizedKey256 = KeyStringsSecondary.sizedKey256;
        keyByName.put(sized256Name, sizedKey256);
        int primaryNameShift = -1167000683 - (android.os.Process.myTid() >> 22);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        char primaryNameXor = (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
        Object[] primaryNameOut = new Object[1];
        decodeString(primaryNameShift, "", "\0\0\0\0", "", primaryNameXor, primaryNameOut);
        // The reverse map uses the same four KeyStore2 objects that keyByName holds as values, and
        // maps each back to a separately decoded string.
        nameByKey.put(primaryKey, ((String) primaryNameOut[0]).intern());
        int secondaryNameShift = View.MeasureSpec.getSize(0) - 1428624533;
        char secondaryNameXor = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        Object[] secondaryNameOut = new Object[1];
        decodeString(secondaryNameShift, "", "\0\0\0\0", "", secondaryNameXor, secondaryNameOut);
        nameByKey.put(secondaryKey, ((String) secondaryNameOut[0]).intern());
        int sized128NameShift = KeyEvent.getMaxKeyCode() >> 16;
        char sized128NameXor = (char) (-1 - TextUtils.indexOf("", '0'));
        Object[] sized128NameOut = new Object[1];
        decodeString(sized128NameShift, "", "\0\0\0\0", "", sized128NameXor, sized128NameOut);
        nameByKey.put(sizedKey128, ((String) sized128NameOut[0]).intern());
        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
        int sized256NameShift = (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) - 1;
        char sized256NameXor = (char) View.MeasureSpec.getMode(0);
        Object[] sized256NameOut = new Object[1];
        decodeString(sized256NameShift, "", "\0\0\0\0", "", sized256NameXor, sized256NameOut);
        nameByKey.put(sizedKey256, ((String) sized256NameOut[0]).intern());
        // Leaves flowSeed at 27 (0 + 27, modulo 128) when class initialization finishes.
        int next = flowState + 27;
        flowSeed = next % 128;
        int parity = next % 2;
    }

    /**
     * Decodes an obfuscated string into {@code output[0]}; the per-character key schedule
     * is advanced through reflectively resolved methods.
     */
    private static void decodeString(int step, String hint, String extra, String keyText, char xorKey, Object[] output) {
        try {
            // keyText supplies the encoded characters, and its length fixes the length of the
            // output.
            char[] data = keyText != null ? keyText.toCharArray() : null;
            char[] extraChars;
            if (extra != null) {
                extraChars = extra.toCharArray();
                int next = decodeSeed + 121;
                decodeState = next % 128;
                int parity = next % 2;
            } else {
                extraChars = null;
            }
            char[] hintChars;
            if (hint != null) {
                int next = decodeSeed + 19;
                decodeState = next % 128;
                if (next % 2 != 0) {
                    hintChars = hint.toCharArray();
                    try {
                        int trap = 18 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    hintChars = hint.toCharArray();
                }
            } else {
                hintChars = null;
            }
            // CharState carries the running index and value into each reflected call, and
            // state.value becomes the new key character after every step.
            CharState state = new CharState();
            int hintLength = hintChars.length;
            char[] keyChars = new char[hintLength];
            int extraLength = extraChars.length;
            char[] tableChars = new char[extraLength];
            // Working copies leave hint and extra untouched while the loop rewrites entries of
            // keyChars and tableChars.
            System.arraycopy(hintChars, 0, keyChars, 0, hintLength);
            System.arraycopy(extraChars, 0, tableChars, 0, extraLength);
            // hint needs at least one character and extra at least three, because keyChars[0] and
            // tableChars[2] are written before the loop.
            keyChars[0] ^= xorKey;
            // (char) step keeps only the low 16 bits of step, and the char addition wraps modulo
            // 65536.
            tableChars[2] += (char) step;
            int dataLength = data.length;
            char[] result = new char[dataLength];
            state.index = 0;
            Throwable failure;
            while (true) {
                // The loop ends normally only here, once every character of keyText has produced
                // an output character.
                if ((state.index < dataLength ? 0 : 1) != 0) {
                    output[0] = new String(result);
                    return;
                }
                Map cache;
                int tableIndex;
                int keyIndex;
                try {
                    Object[] indexArgs = {state};
                    // Each reflected method is resolved once and stored in the shared
                    // ReflectionCache.cache under a fixed int id, so later characters and later
                    // calls skip findClass, decodeBytes and getMethod.
                    cache = ReflectionCache.cache;
                    Object tableIndexMethod = cache.get(353130590);
                    if (tableIndexMethod == null) {
                        Class owner = (Class) ReflectionCache.findClass(53 - Color.green(0),
                                (char) Drawable.resolveOpacity(0, 0), 1053 - (ViewConfiguration.getTapTimeout() >> 16));
                        byte base = (byte) methodNameBytes[2];
                        Object[] nameOut = new Object[1];
                        decodeBytes((byte) -1, base, (byte) 0, nameOut);
                        tableIndexMethod = owner.getMethod((String) nameOut[0], Object.class);
                        cache.put(353130590, tableIndexMethod);
                    }
                    // tableIndex is used to read tableChars, so the reflected method must return a
                    // value below the length of extra.
                    tableIndex = (Integer) ((Method) tableIndexMethod).invoke(null, indexArgs);
                    Object[] keyArgs = {state};
                    Object keyIndexMethod = cache.get(-691465544);
                    if (keyIndexMethod == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        int classKey = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 51;
                        char classXor = (char) (Color.blue(0) + 31654);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class owner = (Class) ReflectionCache.findClass(classKey, classXor,
                                2114 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                        byte start = (byte) -1;
                        Object[] nameOut = new Object[1];
                        decodeBytes(start, (byte) (start & 0x34), (byte) 0, nameOut);
                        keyIndexMethod = owner.getMethod((String) nameOut[0], Object.class);
                        cache.put(-691465544, keyIndexMethod);
                    }
                    keyIndex = (Integer) ((Method) keyIndexMethod).invoke(null, keyArgs);
                } catch (Throwable caught) {
                    failure = caught;
                    break;
                }
                // keyChars is read at index modulo 4, so hint needs at least four characters once
                // a fourth output character is produced.
                int mixed = keyChars[state.index % 4] * 32718;
                char tableChar = tableChars[tableIndex];
                try {
                    Object[] stepArgs = new Object[3];
                    stepArgs[2] = (int) tableChar;
                    stepArgs[1] = mixed;
                    stepArgs[0] = state;
                    // The result of this call is ignored; only the state object passed to it can
                    // carry its effect forward.
                    Object stepMethod = cache.get(-661413683);
                    if (stepMethod == null) {
                        Class owner = (Class) ReflectionCache.findClass(Color.argb(0, 0, 0, 0) + 40,
                                (char) (46271 - (byte) KeyEvent.getModifierMetaStateMask()),
                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 1700);
                        byte start = (byte) -1;
                        byte base = (byte) (start + 1);
                        Object[] nameOut = new Object[1];
                        decodeBytes(start, base, (byte) base, nameOut);
                        String name = (String) nameOut[0];
                        Class[] parameterTypes = new Class[3];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        stepMethod = owner.getMethod(name, parameterTypes);
                        cache.put(-661413683, stepMethod);
                    }
                    ((Method) stepMethod).invoke(null, stepArgs);
                } catch (Throwable caught) {
                    failure = caught;
                    break;
                }
                int mixedKey = keyChars[keyIndex] * 32718;
                char tableValue = tableChars[tableIndex];
                char nextChar;
                try {
                    Object[] charArgs = new Object[2];
                    charArgs[1] = (int) tableValue;
                    charArgs[0] = mixedKey;
                    Object charMethod = cache.get(902311227);
                    if (charMethod == null) {
                        int classKey = 48 - TextUtils.indexOf("", '0', 0, 0);
                        char classXor = (char) TextUtils.getTrimmedLength("");
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        Class owner = (Class) ReflectionCache.findClass(classKey, classXor,
                                2983 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                        byte start = (byte) -1;
                        byte base = (byte) -start;
                        Object[] nameOut = new Object[1];
                        decodeBytes(start, base, (byte) (base - 1), nameOut);
                        String name = (String) nameOut[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        charMethod = owner.getMethod(name, parameterTypes);
                        cache.put(902311227, charMethod);
                    }
                    // The reflected method returns a boxed Character that is unboxed here, so a
                    // null return would throw NullPointerException.
                    nextChar = (Character) ((Method) charMethod).invoke(null, charArgs);
                } catch (Throwable caught) {
                    failure = caught;
                    break;
                }
                // The produced table char and state.value overwrite the entries at keyIndex, so
                // each output character depends on the ones before it.
                tableChars[keyIndex] = nextChar;
                char updatedKey = keyChars[keyIndex] = state.value;
                int position = state.index;
                // The output char is state.value XOR the encoded char XOR the three masked key
                // fields, and the outer casts keep only the low 16 bits.
                result[position] = (char) (int) (updatedKey ^ data[position] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                        ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                        ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                state.index = position + 1;
            }
            // Method.invoke wraps exceptions thrown by the called method in
            // InvocationTargetException, so the cause is rethrown when present to surface the
            // original error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // sneakyThrow lets checked throwables leave this method without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    static void initKeys() {
        keyChar = '\ubefe';
        keyLong = -7857406271031558402L;
        keyInt = -1015882349;
    }

    /**
     * Returns the KeyStore2 registered under name. An unknown name raises IllegalArgumentException
     * whose message is a decoded prefix followed by name.
     */
    static KeyStore2 lookupKey(String name) {
        int next = flowState + 97;
        flowSeed = next % 128;
        int parity = next % 2;
        KeyStore2 key = keyByName.get(name);
        if ((key != null ? 0 : 1) != 1) {
            int after = flowState + 41;
            flowSeed = after % 128;
            int afterParity = after % 2;
            return key;
        }
        StringBuilder builder = new StringBuilder();
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int shift = 1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        char xor = (char) (21120 - TextUtils.lastIndexOf("", '0', 0, 0));
        Object[] out = new Object[1];
        decodeString(shift, "", "\0\0\0\0", "", xor, out);
        String message = builder.append(((String) out[0]).intern()).append(name).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * The reverse of lookupKey: returns the string stored for key, or throws
     * IllegalArgumentException whose message is a decoded prefix followed by the key's toString.
     */
    static String lookupName(KeyStore2 key) {
        int next = flowSeed + 111;
        flowState = next % 128;
        int parity = next % 2;
        String name = nameByKey.get(key);
        if ((name != null ? 0 : 1) != 1) {
            int state = flowState;
            int afterLookup = state + 93;
            flowSeed = afterLookup % 128;
            int lookupParity = afterLookup % 2;
            // Both updates start from the same flowState, so only the second one (state + 3) stays
            // in flowSeed.
            int afterReturn = state + 3;
            flowSeed = afterReturn % 128;
            int returnParity = afterReturn % 2;
            return name;
        }
        StringBuilder builder = new StringBuilder();
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int shift = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) - 1099349995;
        char xor = (char) (android.os.Process.myPid() >> 22);
        Object[] out = new Object[1];
        decodeString(shift, "", "\0\0\0\0", "", xor, out);
        String message = builder.append(((String) out[0]).intern()).append(key).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Maps a key to a new ByteSink2: primaryKey gives StringDecoder3, secondaryKey gives
     * StringDecoder10, and the two sized keys give StringDecryptor5 with 128 or 256. Any other key
     * throws IllegalArgumentException.
     */
    static ByteSink2 createSink(KeyStore2 key) {
        int next = flowSeed + 51;
        flowState = next % 128;
        // The matching path runs when flowSeed + 51 is even. Right after class initialization
        // flowSeed is 27, giving 78, so flowState becomes 78 and matching proceeds.
        if ((next % 2 != 0 ? 1 : 0) == 0) {
            // Keys are checked in this fixed order, so a key matching more than one constant gets
            // the first sink.
            if (key.matches((Channel2) KeyStringsSecondary.primaryKey)) {
                StringDecoder3 sink = new StringDecoder3();
                int after = flowSeed + 57;
                flowState = after % 128;
                int parity = after % 2;
                return sink;
            }
            if (key.matches((Channel2) KeyStringsSecondary.secondaryKey)) {
                return new StringDecoder10();
            }
            if (key.matches((Channel2) KeyStringsSecondary.sizedKey128)) {
                return new StringDecryptor5(128);
            }
            if (key.matches((Channel2) KeyStringsSecondary.sizedKey256)) {
                return new StringDecryptor5(256);
            }
            StringBuilder builder = new StringBuilder();
            int shift = 888874715 - View.combineMeasuredStates(0, 0);
            char xor = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
            Object[] out = new Object[1];
            decodeString(shift, "", "\0\0\0\0", "", xor, out);
            String message = builder.append(((String) out[0]).intern()).append(key).toString();
            throw new IllegalArgumentException(message);
        }
        key.matches((Channel2) KeyStringsSecondary.primaryKey);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds a reflective method name from {@link #methodNameBytes} into {@code output[0]}.
     */
    private static void decodeBytes(short start, byte base, short lengthFactor, Object[] output) {
        int index = start + 4;
        int value = base + 66;
        int length = lengthFactor * 4 + 1;
        byte[] source = methodNameBytes;
        byte[] bytes = new byte[length];
        int position = -1;
        int last = length - 1;
        // Without a source array, the start index is folded into the first value.
        if (source == null) {
            position = -1;
            value = index + value;
        }
        while (true) {
            position++;
            index++;
            // The (byte) cast keeps the low 8 bits of the running sum, so values wrap past 127.
            bytes[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to the char
                // with that unsigned value.
                output[0] = new String(bytes, 0);
                return;
            }
            value = source[index] + value;
        }
    }

    static void initData() {
        methodNameBytes = new byte[]{};
        methodNameSeed = 187;
    }

    /**
     * The unchecked generic cast lets T be inferred as RuntimeException at call sites, so the
     * throwable is rethrown unchanged while the compiler sees only an unchecked exception. The
     * RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

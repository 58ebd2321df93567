/*
 * Keeps static tables that link keys, names and session holders, and decodes encoded strings into
 * plain text. dispatch picks, from an arithmetic test on its three ints, between wrapping a node
 * and a decrypted value in a CipherHandle and attaching a NodeWrapper under a node's root;
 * createCipher and createNode pack their arguments for it. register fills the tables, registerKey
 * adds another name for a key already registered, and getPublicKeyInfo reads back through tableC.
 * decodeChars and decodeString resolve helper methods by reflection and cache them in
 * ReflectionCache.methodCache. Both read the fields set by initConstants and initKeys, so those
 * must run before any decoding.
 */
package com.nordarex.tsdk.crypto;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

public final class StringDecryptor6 {

    /**
     * Stays null until initKeys runs; buildName reads it for the byte differences that make up a
     * member name.
     */
    private static byte[] keyBytes = null;
    /**
     * Set to 251 by initKeys; decodeString masks it with 5 to get the arguments it passes to
     * buildName.
     */
    private static int keyMask;
    private static char prefChar;
    private static char typeChar;
    private static long seedLong;
    private static char obscuredChar;
    private static char selectedChar;
    /**
     * This pair and saveCounter/initCounter are each updated as (other counter + constant) % 128,
     * and the parity of the sum picks between the branches in the methods below.
     */
    private static int cursorA;
    private static int cursorB;
    private static int saveCounter;
    private static int initCounter;
    private static SessionHolder sessionA;
    private static SessionHolder sessionB;
    private static SessionHolder sessionC;
    private static SessionHolder sessionD;
    private static SessionHolder sessionE;
    private static SessionHolder sessionF;
    /**
     * tableA maps a name key from StringDecoder21.toKey to a SessionHolder, tableB maps that name
     * key to its Key2, tableC maps a Key2 to its SessionHolder and tableD maps a Key2 back to the
     * name given to register.
     */
    private static Hashtable tableA;
    private static Hashtable tableB;
    private static Hashtable tableC;
    private static Hashtable tableD;
    /**
     * register appends every name it receives here, in call order and keeping repeats.
     */
    private static Vector errors;

    // The arithmetic over the three ints selects which operation runs on the packed arguments.
    public static Object dispatch(Object[] args, int mode, int verify, int key) {
        Object result;
        if (mode * 319 + verify * -317 + (~(~mode | key) | ~verify) * -318 + (~(~verify | key) | ~(~key | mode | verify)) * 318 + (~(mode | verify | key) | ~(~verify | ~key | mode)) * 318 == 1) {
            // In this branch args[0] must be a NodeGroup and args[1] a String, as createCipher
            // packs them; any other types fail the casts with ClassCastException.
            NodeGroup node = (NodeGroup) args[0];
            String data = (String) args[1];
            CipherHandle cipher = new CipherHandle(node, Codec.decryptValue(data));
            // The value held by the new handle is passed to StringCipher3.update before the handle
            // is returned.
            StringCipher3.update(cipher.getValue());
            // Both parity branches return the same handle, so this step only advances saveCounter.
            int counter = initCounter + 111;
            saveCounter = counter % 128;
            if (counter % 2 == 0) {
                result = cipher;
            } else {
                result = cipher;
            }
        } else {
            // The other outcome treats args[1] as Params, matching what createNode packs.
            result = resolveNode(args);
        }
        return result;
    }

    // Decodes a string whose first four chars form the rolling key for the rest.
    private static void decodeChars(String input, int offset, Object[] output) {
        try {
            char[] finalChars;
            // A null input leaves the char array null and hands it on to StringState.xorChars.
            if (!(input == null ? true : false)) {
                int counter = cursorA + 61;
                cursorB = counter % 128;
                if (!(counter % 2 == 0)) {
                    finalChars = input.toCharArray();
                } else {
                    finalChars = input.toCharArray();
                    int i = 20 / 0;
                }
            } else {
                finalChars = null;
            }
            char[] chars = finalChars;
            StringState state = new StringState();
            // The first pass XORs the chars using seedLong mixed with a fixed constant, starting
            // at offset; the loop below then works on the returned array.
            char[] decoded = StringState.xorChars(seedLong ^ 0x25344a1df206043bL, chars, offset);
            state.position = 4;
            while (state.position < decoded.length) {
                int pos = state.position;
                int loopCounter = cursorB + 3;
                cursorA = loopCounter % 128;
                boolean flag = !(loopCounter % 2 == 0);
                // index is the position in the output string, because output starts after the four
                // key chars.
                int index = pos - 4;
                state.index = index;
                // pos % 4 always falls in the key chars 0 to 3, which the loop never overwrites;
                // for example pos 9 is combined with key char 1.
                long seed = decoded[pos] ^ decoded[pos % 4];
                char decodedChar;
                try {
                    Object[] mdArgs = {seed, (long) index, seedLong};
                    // The method is cached under a fixed integer id, so the class lookup and name
                    // building below happen only while that cache entry is empty.
                    Object mdResult = ((Method) ReflectionCache.methodCache.get(Integer.valueOf(-45983516)));
                    if (mdResult == null) {
                        int mIdx = 35 + (ViewConfiguration.getWindowTouchSlop() >> 8);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        double quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        char mParam1 = (char) (54923 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                        int mArg2 = 2693 + (quartSecDegrees > 0.0d ? 1 : quartSecDegrees == 0.0d ? 0 : -1);
                        Class cls = (Class) ReflectionCache.lookupClass(mIdx, mParam1, mArg2);
                        byte b1 = 0;
                        byte b2 = (byte) b1;
                        Object[] cfArgs = {Byte.valueOf(b1), Byte.valueOf(b2), Byte.valueOf((byte) b2)};
                        Object[] cfResult = new Object[1];
                        buildName((short) ((Byte) cfArgs[0]).intValue(), (short) ((Byte) cfArgs[1]).intValue(), (short) ((Byte) cfArgs[2]).intValue(), cfResult);
                        String name = (String) cfResult[0];
                        Class[] paramTypes = new Class[3];
                        paramTypes[0] = Long.TYPE;
                        paramTypes[1] = Long.TYPE;
                        paramTypes[2] = Long.TYPE;
                        Method target = cls.getMethod(name, paramTypes);
                        ReflectionCache.methodCache.put(Integer.valueOf(-45983516), target);
                        mdResult = target;
                    }
                    Method method = (Method) mdResult;
                    decodedChar = ((Character) method.invoke(null, mdArgs)).charValue();
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause == null) {
                        throw throwable;
                    }
                    throw cause;
                }
                decoded[pos] = decodedChar;
                // Nothing else in this loop changes state.position, so the loop only moves on to
                // the next char through this call's effect on state.
                try {
                    Object[] encArgs = {state, state};
                    Object encResult = ReflectionCache.methodCache.get(Integer.valueOf(2129558084));
                    if (encResult == null) {
                        int eq = 51 - (ViewConfiguration.getLongPressTimeout() >> 16);
                        double quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        char eq1 = (char) (quartSecDegrees > 0.0d ? 1 : quartSecDegrees == 0.0d ? 0 : -1);
                        int i2 = 91 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
                        Class encCls = (Class) ReflectionCache.lookupClass(eq, eq1, i2);
                        Method encMethod = encCls.getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(Integer.valueOf(2129558084), encMethod);
                        encResult = encMethod;
                    }
                    Method encMethodFinal = (Method) encResult;
                    encMethodFinal.invoke(null, encArgs);
                } catch (Throwable throwable2) {
                    Throwable cause2 = throwable2.getCause();
                    if (cause2 == null) {
                        throw throwable2;
                    }
                    throw cause2;
                }
            }
            // The four key chars are dropped, so the result is four chars shorter than the decoded
            // array.
            String result = new String(decoded, 4, decoded.length - 4);
            int endCounter = cursorA + 19;
            cursorB = endCounter % 128;
            if (!(endCounter % 2 == 0)) {
                output[0] = result;
            } else {
                output[0] = result;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from reflection leave this method undeclared through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes the input two chars at a time through a block-cipher style round loop.
    private static void decodeString(String input, int length, Object[] output) {
        try {
            int counter = cursorA + 31;
            cursorB = counter % 128;
            // A null input leaves chars2 null, so chars2.length below throws NullPointerException,
            // which the outer catch rethrows.
            char[] chars2 = input != null ? input.toCharArray() : null;
            CharState state = new CharState();
            // Output is the same length as the input; the result is cut to length only at the end.
            char[] output2 = new char[chars2.length];
            state.index = 0;
            char[] buffer = new char[2];
            // Chars are processed in pairs, and the pair read at index + 1 needs an even-length
            // input.
            while (state.index < chars2.length) {
                int pairCounter = cursorB + 35;
                cursorA = pairCounter % 128;
                boolean firstInPair = !(pairCounter % 2 == 0);
                int blockIndex;
                // In this branch both buffer slots take the same char and the round count starts
                // at 1, so 15 rounds run instead of 16.
                if (firstInPair) {
                    buffer[1] = chars2[state.index];
                    buffer[0] = chars2[state.index / 1];
                    blockIndex = 1;
                } else {
                    buffer[0] = chars2[state.index];
                    buffer[1] = chars2[state.index + 1];
                    blockIndex = 0;
                }
                int blockCounter = cursorB + 37;
                cursorA = blockCounter % 128;
                // The mask drops by 40503 each round: 58224, then 17721, then -22782, and so on,
                // since it is a plain int.
                int mask = 58224;
                while (blockIndex < 16) {
                    int roundCounter = cursorB + 115;
                    cursorA = roundCounter % 128;
                    char pairSecond = buffer[1];
                    char pairFirst = buffer[0];
                    // Because + binds tighter than ^, this is (pairFirst + mask) ^ ((pairFirst <<
                    // 4) + the low 16 bits of prefChar XOR the constant).
                    int hiByte = pairFirst + mask ^ (pairFirst << 4) + (char) (int) (prefChar ^ 0x8c7f1b8cf2d29489L);
                    int loByte = pairFirst >>> 5;
                    try {
                        Object[] decArgs = {(int) pairSecond, hiByte, loByte, (int) typeChar};
                        Object decResult = ((Method) ReflectionCache.methodCache.get(Integer.valueOf(278554171)));
                        if (decResult == null) {
                            int dIdx = 43 + View.MeasureSpec.getSize(0);
                            char dParam1 = (char) (52893 - KeyEvent.keyCodeFromString(""));
                            int dArg2 = 339 + (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                            Class decCls = (Class) ReflectionCache.lookupClass(dIdx, dParam1, dArg2);
                            Class[] decParamTypes = new Class[4];
                            decParamTypes[0] = Integer.TYPE;
                            decParamTypes[1] = Integer.TYPE;
                            decParamTypes[2] = Integer.TYPE;
                            decParamTypes[3] = Integer.TYPE;
                            java.lang.reflect.Method decMethod = decCls.getMethod("", decParamTypes);
                            ReflectionCache.methodCache.put(Integer.valueOf(278554171), decMethod);
                            decResult = decMethod;
                        }
                        java.lang.reflect.Method decMethodFinal = (java.lang.reflect.Method) decResult;
                        // The first reflective call mixes the second char of the pair with values
                        // derived from the first and with typeChar; its result replaces buffer[1].
                        char decVal1 = (Character) decMethodFinal.invoke(null, decArgs);
                        buffer[1] = decVal1;
                        pairFirst = buffer[0];
                        // The second half-round uses the freshly updated buffer[1], obscuredChar
                        // and selectedChar, and its result replaces buffer[0], so the two halves
                        // must run in this order.
                        int hiByte2 = decVal1 + mask ^ (decVal1 << 4) + (char) (int) (obscuredChar ^ 0x8c7f1b8cf2d29489L);
                        int loByte2 = decVal1 >>> 5;
                        Object[] decArgs2 = {(int) pairFirst, hiByte2, loByte2, (int) selectedChar};
                        Object decResult2 = ((Method) ReflectionCache.methodCache.get(Integer.valueOf(278554171)));
                        if (decResult2 == null) {
                            int dIdx2 = 43 + (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                            char dParam12 = (char) ((complexToFraction > 0.0f ? 1 : complexToFraction == 0.0f ? 0 : -1) + 52893);
                            int dArg22 = 339 - View.resolveSize(0, 0);
                            Class decCls2 = (Class) ReflectionCache.lookupClass(dIdx2, dParam12, dArg22);
                            Class[] decParamTypes2 = new Class[4];
                            decParamTypes2[0] = Integer.TYPE;
                            decParamTypes2[1] = Integer.TYPE;
                            decParamTypes2[2] = Integer.TYPE;
                            decParamTypes2[3] = Integer.TYPE;
                            java.lang.reflect.Method decMethod2 = decCls2.getMethod("", decParamTypes2);
                            ReflectionCache.methodCache.put(Integer.valueOf(278554171), decMethod2);
                            decResult2 = decMethod2;
                        }
                        java.lang.reflect.Method decMethod2Final = (java.lang.reflect.Method) decResult2;
                        char decVal2 = (Character) decMethod2Final.invoke(null, decArgs2);
                        buffer[0] = decVal2;
                        mask -= 40503;
                        blockIndex++;
                    } catch (Throwable throwable) {
                        Throwable cause = throwable.getCause();
                        if (cause == null) {
                            throw throwable;
                        }
                        throw cause;
                    }
                }
                // After the rounds, the pair is written back to the same two positions it was read
                // from.
                output2[state.index] = buffer[0];
                output2[state.index + 1] = buffer[1];
                // As in decodeChars, state.index only moves forward through this reflective call
                // on state.
                try {
                    Object[] encArgs2 = {state, state};
                    Object methodCache = ReflectionCache.methodCache.get(Integer.valueOf(575768547));
                    if (methodCache == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        int eq2 = 39 + (minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1));
                        char eq3 = (char) (ViewConfiguration.getTapTimeout() >> 16);
                        int i3 = 1740 - KeyEvent.getDeadChar(0, 0);
                        Class encCls2 = (Class) ReflectionCache.lookupClass(eq2, eq3, i3);
                        Object[] encNameHolder2 = new Object[1];
                        // With keyMask 251 from initKeys, 251 & 5 is 1, so buildName gets 1, 0 and
                        // 0.
                        short s1 = (short) (keyMask & 5);
                        buildName(s1, (short) (s1 - 1), (short) (s1 - 1), encNameHolder2);
                        String encName2Name = (String) encNameHolder2[0];
                        Method encMethod2 = encCls2.getMethod(encName2Name, Object.class, Object.class);
                        ReflectionCache.methodCache.put(Integer.valueOf(575768547), encMethod2);
                        methodCache = encMethod2;
                    }
                    Method encMethod2Final = (Method) methodCache;
                    encMethod2Final.invoke(null, encArgs2);
                } catch (Throwable throwable2) {
                    Throwable cause2 = throwable2.getCause();
                    if (cause2 == null) {
                        throw throwable2;
                    }
                    throw cause2;
                }
            }
            // The decoded chars are cut to length, which drops trailing padding; a length larger
            // than the input throws IndexOutOfBoundsException.
            output[0] = new String(output2, 0, length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Wraps source and params in a NodeWrapper, attaches it to source's root and returns the root
     * of what attach returns.
     */
    private static Object resolveNode(Object[] args) {
        NodeGroup source = (NodeGroup) args[0];
        Params params = (Params) args[1];
        NodeGroup result = source.getRoot().attach(new NodeWrapper(source, params)).getRoot();
        int counter = initCounter + 71;
        saveCounter = counter % 128;
        if (counter % 2 == 0) {
            return result;
        }
        throw null;
    }

    /**
     * Sets the chars and seed that decodeChars and decodeString read; until it runs they are all
     * zero.
     */
    static void initConstants() {
        typeChar = '\u2eaf';
        prefChar = '\u1390';
        obscuredChar = '\u90f6';
        selectedChar = '\u2162';
        seedLong = 8281125127896223408L;
    }

    /**
     * Reads the holder from tableC by key; a key that was never registered gives null.
     */
    private static SessionHolder lookupSession(Key2 key) {
        int counter = initCounter + 43;
        saveCounter = counter % 128;
        if (counter % 2 == 0) {
            return (SessionHolder) tableC.get(key);
        }
        SessionHolder result = (SessionHolder) tableC.get(key);
        throw null;
    }

    /**
     * Returns null when no holder is registered for key, otherwise the info from that holder.
     */
    public static PublicKeyInfo getPublicKeyInfo(Key2 key) {
        SessionHolder holder = lookupSession(key);
        if (holder == null ? true : false) {
            int counter = initCounter + 75;
            saveCounter = counter % 128;
            if (counter % 2 == 0) {
                return null;
            }
            throw null;
        }
        PublicKeyInfo info = holder.getInfo();
        int counter = initCounter + 65;
        saveCounter = counter % 128;
        if (counter % 2 == 0) {
            return info;
        }
        throw null;
    }

    /**
     * Adds another name for a key already registered with register; without a tableC entry it
     * throws IllegalStateException.
     */
    private static void registerKey(String name, Key2 key) {
        int counter = initCounter + 79;
        saveCounter = counter % 128;
        if (counter % 2 == 0) {
            Object value = tableC.get(key);
            if (value == null) {
                throw new IllegalStateException();
            }
            String obj = StringDecoder21.toKey(name);
            // The new name is entered into tableB and tableA pointing to the same key and holder,
            // while tableD and errors keep the name first registered.
            tableB.put(obj, key);
            tableA.put(obj, value);
            int next = saveCounter + 87;
            initCounter = next % 128;
            return;
        }
        tableC.get(key);
        throw null;
    }

    /**
     * Records name, key and holder in all four tables and appends name to errors.
     */
    private static void register(String name, Key2 key, SessionHolder sessionHolder) {
        int counter = initCounter + 41;
        saveCounter = counter % 128;
        if (counter % 2 != 0) {
            errors.addElement(name);
            tableD.put(key, name);
            // Hashtable.put replaces any earlier entry for the same key, so registering a key
            // again rebinds it to the newest holder and name.
            tableC.put(key, sessionHolder);
            String obj = StringDecoder21.toKey(name);
            tableB.put(obj, key);
            tableA.put(obj, sessionHolder);
            throw null;
        }
        errors.addElement(name);
        tableD.put(key, name);
        tableC.put(key, sessionHolder);
        String obj2 = StringDecoder21.toKey(name);
        tableB.put(obj2, key);
        tableA.put(obj2, sessionHolder);
    }

    private static NodeGroup createNode(NodeGroup node, Params params) {
        // The current time is cut to int and passed as the third int of the arithmetic test in
        // dispatch.
        return (NodeGroup) dispatch(new Object[]{node, params}, -521603387, 521603387, (int) System.currentTimeMillis());
    }

    /**
     * When it returns, it gives back ng unchanged; the counter steps only update initCounter and
     * saveCounter.
     */
    private static NodeGroup unwrap(NodeGroup ng) {
        int counter = saveCounter + 23;
        int next = counter % 128;
        initCounter = next;
        if (counter % 2 != 0) {
            next += 53;
            saveCounter = next % 128;
            if (next % 2 == 0) {
                return ng;
            }
            int i = 77 / 0;
            return ng;
        }
        throw null;
    }

    private static CipherHandle createCipher(NodeGroup node, String label) {
        // Packs node and label as args[0] and args[1] for the CipherHandle branch of dispatch.
        return (CipherHandle) dispatch(new Object[]{node, label}, -988963681, 988963682, (int) System.currentTimeMillis());
    }

    // Builds a reflective member name from the key bytes.
    private static void buildName(short b1, short b2, short b3, Object[] result) {
        // b2 sets the start offset into keyBytes, b1 sets the first char value and b3 sets the
        // length: b3 0 gives 1 byte, b3 -2 gives 5.
        int idx = 4 - b2 * 4;
        int value = 113 - b1 * 3;
        int len = 1 - b3 * 2;
        byte[] data = keyBytes;
        byte[] buffer = new byte[len];
        int last = len - 1;
        int counter;
        if (data == null) {
            value += -idx;
            idx++;
            counter = 0;
        } else {
            counter = 0;
        }
        while (true) {
            // Each byte after the first is the one before minus the next keyBytes entry, so the
            // name comes from a start value and a run of differences.
            buffer[counter] = (byte) value;
            int next = counter + 1;
            if (counter == last) {
                // This String constructor takes a high byte of 0, so each char is the byte read as
                // 0 to 255.
                result[0] = new String(buffer, 0);
                return;
            }
            value += -data[idx];
            idx++;
            counter = next;
        }
    }

    /**
     * keyBytes becomes an empty array, and keyMask is the value decodeString masks with 5.
     */
    static void initKeys() {
        keyBytes = new byte[0];
        keyMask = 251;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked throwables pass through unwrapped; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so that the
        // method ends there.
        throw (T) thrown;
    }
}

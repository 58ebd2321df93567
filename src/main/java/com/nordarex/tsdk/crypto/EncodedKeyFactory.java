/*
 * Converts encoded key data into this package's key objects and back into standard encoded key
 * specs. The constructor passes a static set of two supported key types from KeyTypeConstants to
 * the base factory. toPublicKey and toPrivateKey wrap parsed structures in EncodedPublicKey and
 * EncodedPrivateKey, engineTranslateKey passes those classes through, and engineGetKeySpec turns
 * them into X509 or PKCS8 specs. Error messages are built at run time by decodeString from static
 * tables and seeds, with helpers looked up by reflection and stored in ReflectionCache. Every
 * method moves a pair of static counters kept below 128, and the parity of each new counter picks
 * which branch runs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class EncodedKeyFactory extends AbstractKeyFactory {
    /**
     * Step table read by decodeChars: each later output byte is the previous one minus the next
     * entry, starting at index seed * 3 + 4.
     */
    private static byte keyBytes[];
    /**
     * Its low two bits pick the name offset for the byte-conversion helper in decodeString; with
     * the value 93 set by initKeyData, 93 & 3 is 1 and the name length is 0.
     */
    private static int keyOffset;
    /**
     * Read by decodeString when it uses 16-bit entries, that is when encodedBytes is null; entries
     * are read backwards from decodeState.index.
     */
    private static short[] encodedShorts;
    private static int seedC;
    /**
     * Byte entries read by decodeString; a non-null array makes decodeString read bytes instead of
     * encodedShorts, and its entries are read from high index to low.
     */
    private static byte[] encodedBytes;
    /**
     * Passed with lengthSeed to the length helper and added into the computed first length; seedB
     * shifts the start position and seedC goes to the first-char helper.
     */
    private static int seedA;
    private static int seedB;
    // Counters driving the opaque branch predicates.
    private static int stateA;
    private static int stateB;
    private static int cursorA;
    private static int cursorB;

    /**
     * Shared by every instance, since the constructor hands this same static set to the base
     * class.
     */
    private static final Set<KeyType> supportedKeys;

    static {
        // Order matters: the tables and seeds must be set before supportedKeys is built, and
        // before any method calls decodeString, because decodeString reads them without checks.
        keyOffset = 0;
        initKeyData();
        stateA = 0;
        stateB = 1;
        cursorA = 0;
        cursorB = 1;
        initSeeds();

        // Filled once in the static initializer with the two key types; nothing else in the class
        // adds or removes entries.
        supportedKeys = new HashSet<KeyType>();
        supportedKeys.add(KeyTypeConstants.PRIMARY_TYPE);
        supportedKeys.add(KeyTypeConstants.SECONDARY_TYPE);
        // With cursorB just set to 1 the counter is 112, so cursorA starts at 112 and the parity
        // is even.
        int counter = cursorB + 111;
        cursorA = counter % 128;
        int parity = counter % 2;
    }

    public EncodedKeyFactory() {
        // All instances share the one static supportedKeys set built in the static initializer.
        super(supportedKeys);
    }

    // Builds a short name from keyBytes, stepping back by each byte from a start value.
    private static void decodeChars(int offset, short length, int seed, Object[] out) {
        // keyIndex is where reading of keyBytes starts; position is the first output byte, a start
        // value taken from offset.
        int keyIndex = seed * 3 + 4;
        int position = offset * 3 + 102;
        // The array size is 1 - 3 * length, so it is positive only when length is zero or below;
        // length 0 gives one byte and length -1 gives four.
        int resultLength = 1 - length * 3;
        final byte[] keyBuffer = keyBytes;
        byte[] result = new byte[resultLength];
        int index = resultLength - 1;
        int variableA;
        if (keyBuffer == null) {
            position += -keyIndex;
            keyIndex++;
            variableA = 0;
        } else {
            variableA = 0;
        }

        // With a one-byte result the loop stores the start value and returns at once, so keyBuffer
        // is never read; the callers in decodeString pass length 0, so they take this path.
        while (true) {
            result[variableA] = (byte) (position);

            if (variableA == index) {
                // Array to string conversion.
                out[0] = new String(result, 0);
                return;
            }

            // Each following byte is the running value minus the next table entry, so the result
            // is a running difference over keyBytes.
            byte step = keyBuffer[keyIndex];
            variableA++;
            position += -step;
            keyIndex++;
        }
    }

    // Decodes an obfuscated string into out[0]; the length and first char come from reflectively resolved helpers.
    private static void decodeString(byte xorKey, int lengthSeed, int charSeed, int startIndex, short shift, Object[] out) {
        // The outer try sends every throwable, checked or not, to rethrow, so callers get the
        // original exception and not a wrapper.
        try {
            DecodeState decodeState = new DecodeState();
            StringBuilder builder = new StringBuilder();
            // seedA is read once here and passed to the length helper together with lengthSeed.
            int seedAValue = seedA;
            Throwable failure;
            // Any failure in a reflective step is stored in failure and breaks out of this block;
            // the code after the block unwraps it and throws it.
            decode: {
                int length;
                int lengthFound;
                try {
                    Object[] args = new Object[2];
                    args[1] = seedAValue;
                    args[0] = lengthSeed;
                    Map methodCache = ReflectionCache.methodCache;
                    // Looks up the cached length helper, a static method taking two ints; the
                    // first call that misses resolves it through ReflectionCache.loadClass and
                    // stores it under this id for later calls.
                    Object method = methodCache.get(1450409688);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(67 - View.MeasureSpec.getMode(0),
                                (char) (38944 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)),
                                829 - TextUtils.indexOf("", "", 0, 0));
                        byte nameOffset = (byte) 0;
                        byte nameLength = (byte) nameOffset;
                        Object[] nameOut = new Object[1];
                        decodeChars(nameOffset, nameLength, (byte) nameLength, nameOut);
                        String name = (String) nameOut[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(name, parameterTypes);
                        methodCache.put(1450409688, method);
                    }
                    // Method.invoke wraps any exception from the helper in
                    // InvocationTargetException; the unwrapping code after the block rethrows the
                    // real cause.
                    length = (Integer) ((Method) method).invoke(null, args);
                    // A helper result of -1 means no length was found; when useTable stays 0,
                    // length keeps that -1, the length > 0 test fails, and the result is an empty
                    // string.
                    lengthFound = length == -1 ? 0 : 1;
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                int useTable;
                // The table-based path runs only when no length was found and the new stateA
                // counter is even; for example stateB 1 gives 30, even, so the tables are used.
                if (lengthFound == 0) {
                    int counter = stateB + 29;
                    stateA = counter % 128;
                    if (counter % 2 == 0) {
                        useTable = 1;
                    } else {
                        useTable = 0;
                    }
                } else {
                    useTable = 0;
                }
                if (useTable != 0) {
                    // Builds a new array of the same size in which each byte of encodedBytes is
                    // passed through the cached single-int helper; encodedBytes itself is not
                    // changed.
                    byte[] tempBuffer = encodedBytes;
                    if (tempBuffer != null) {
                        int tempLength = tempBuffer.length;
                        byte[] tempCopy = new byte[tempLength];
                        for (int tempIndex = 0; tempIndex < tempLength; tempIndex++) {
                            byte encodedValue = tempBuffer[tempIndex];
                            byte decodedValue;
                            try {
                                Object[] args = {(int) encodedValue};
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null) {
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    Class type = (Class) ReflectionCache.loadClass((complexToFloat > 0.0F ? 1
                                            : complexToFloat == 0.0F ? 0 : -1) + 27,
                                            (char) ((byte) KeyEvent.getModifierMetaStateMask() + 52539),
                                            2164 - ExpandableListView.getPackedPositionChild(0L));
                                    byte nameOffset = (byte) (keyOffset & 3);
                                    byte nameLength = (byte) (nameOffset - 1);
                                    Object[] nameOut = new Object[1];
                                    decodeChars(nameOffset, nameLength, (byte) nameLength, nameOut);
                                    method = type.getMethod((String) nameOut[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                // The helper returns a boxed Byte; unboxing it fails if it returns
                                // null or another type, and that failure is caught and rethrown
                                // below.
                                decodedValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            tempCopy[tempIndex] = decodedValue;
                        }
                        tempBuffer = tempCopy;
                    }
                    // When the converted table exists, the length comes from one byte of
                    // encodedBytes at a position the length helper returns for startIndex and
                    // seedB; otherwise it comes from encodedShorts.
                    if (tempBuffer != null) {
                        int counter = stateA + 27;
                        stateB = counter % 128;
                        int firstValue;
                        // Both parity branches resolve the same cached helper under the same id,
                        // so whichever branch runs first fills the cache for the other.
                        if (counter % 2 == 0) {
                            byte[] sourceBytes = encodedBytes;
                            int seedBValue = seedB;
                            int position;
                            try {
                                Object[] args = new Object[2];
                                args[1] = seedBValue;
                                args[0] = startIndex;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(1450409688);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(Color.rgb(0, 0, 0)
                                            + 16777283, (char) (38944 - Color.red(0)),
                                            Drawable.resolveOpacity(0, 0) + 829);
                                    byte nameOffset = (byte) 0;
                                    byte nameLength = (byte) nameOffset;
                                    Object[] nameOut = new Object[1];
                                    decodeChars(nameOffset, nameLength, (byte) nameLength, nameOut);
                                    String name = (String) nameOut[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(name, parameterTypes);
                                    methodCache.put(1450409688, method);
                                }
                                position = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            firstValue = (byte) (int) (sourceBytes[position] | 0xf0a445a3044a0a79L)
                                    >> (int) (seedA + -1106683041972352391L);
                        } else {
                            byte[] sourceBytes = encodedBytes;
                            int seedBValue = seedB;
                            int position;
                            try {
                                Object[] args = new Object[2];
                                args[1] = seedBValue;
                                args[0] = startIndex;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(1450409688);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionGroup(0L)
                                            + 67, (char) (38943 - TextUtils.indexOf("", '0', 0, 0)),
                                            (byte) KeyEvent.getModifierMetaStateMask() + 830);
                                    byte nameOffset = (byte) 0;
                                    byte nameLength = (byte) nameOffset;
                                    Object[] nameOut = new Object[1];
                                    decodeChars(nameOffset, nameLength, (byte) nameLength, nameOut);
                                    String name = (String) nameOut[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(name, parameterTypes);
                                    methodCache.put(1450409688, method);
                                }
                                position = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            firstValue = (byte) (int) (sourceBytes[position] ^ 0xf0a445a3044a0a79L)
                                    + (int) (seedA ^ 0xf0a445a3044a0a79L);
                        }
                        // Narrowing to byte keeps the length between -128 and 127; the
                        // encodedShorts branch below narrows to short, -32768 to 32767.
                        length = (byte) firstValue;
                    } else {
                        length = (short) ((short) (int) (encodedShorts[startIndex
                                + (int) (seedB ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (seedA ^ 0xf0a445a3044a0a79L));
                    }
                }
                // Lengths of zero or below skip all decoding, so out[0] becomes an empty string.
                if (length > 0) {
                    int counter = stateB + 83;
                    int next = counter % 128;
                    stateA = next;
                    int parity = counter % 2;
                    // end is the last table index to read: the start index moved by the seedB term
                    // plus length - 2, with one more added on the table path.
                    int end = startIndex + length - 2 + (int) (seedB ^ 0xf0a445a3044a0a79L);
                    int adjustment;
                    if (useTable != 0) {
                        next += 71;
                        stateB = next % 128;
                        int nextParity = next % 2;
                        adjustment = 1;
                    } else {
                        adjustment = 0;
                    }
                    // decodeState carries the read index, current and previous chars and a loop
                    // position between this method and the first-char helper.
                    decodeState.index = end + adjustment;
                    int seedCValue = seedC;
                    Object result;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = seedCValue;
                        args[1] = charSeed;
                        args[0] = decodeState;
                        Map methodCache = ReflectionCache.methodCache;
                        // The first-char helper takes decodeState, charSeed, seedC and the
                        // builder; after it returns, the char it left in decodeState.current is
                        // appended to the StringBuilder it returned.
                        Object method = methodCache.get(1865008631);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(41
                                    - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                    (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                    181 - (byte) KeyEvent.getModifierMetaStateMask());
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod("", parameterTypes);
                            methodCache.put(1865008631, method);
                        }
                        result = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    // Append the decoded char.
                    ((StringBuilder) result).append(decodeState.current);
                    // Assign previous char to current char.
                    decodeState.previous = decodeState.current;

                    byte[] localBuffer = encodedBytes;
                    if (localBuffer != null) {
                        int keyBufferLength = localBuffer.length;
                        byte[] decodedBuffer = new byte[keyBufferLength];
                        for (int innerIndex = 0; innerIndex < keyBufferLength; innerIndex++) {
                            decodedBuffer[innerIndex] = (byte) (int) (localBuffer[innerIndex] ^ 0xf0a445a3044a0a79L);
                        }
                        localBuffer = decodedBuffer;
                    }
                    // The XORed copy above is used only for this null test; the loop reads
                    // encodedBytes or encodedShorts directly.
                    boolean hasBytes = localBuffer != null;

                    // Position starts at 1 because the first char is already appended, so the loop
                    // adds length - 1 more chars.
                    decodeState.position = 1;
                    while (decodeState.position < length) {
                        if (hasBytes) {
                            // The index is post-decremented, so entries are read from end
                            // downwards; a length of 4 reads indexes end, end - 1 and end - 2.
                            byte encodedByte = (byte) (int) (encodedBytes[decodeState.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            // Each char is the previous char plus (entry + shift) XOR xorKey, so
                            // chars accumulate as a running sum; for example previous 100, masked
                            // entry 2, shift 0 and xorKey 0 give 102.
                            decodeState.current = (char) (decodeState.previous + ((byte) (encodedByte + shift) ^ xorKey));
                        } else {
                            short encodedShort = (short) (int) (encodedShorts[decodeState.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            decodeState.current = (char) (decodeState.previous + ((short) (encodedShort + shift) ^ xorKey));
                        }

                        // Append the decoded char and do housekeeping.
                        builder.append(decodeState.current);
                        // Updating previous after each append carries the running sum forward to
                        // the next char.
                        decodeState.previous = decodeState.current;
                        decodeState.position++;
                    }
                }
                // Store decoded string in out parameter.
                out[0] = builder.toString();
                return;
            }
            // Unwrapping the cause rethrows the helper's own exception rather than the
            // InvocationTargetException from Method.invoke; failures with no cause, such as a
            // missing method, are thrown as they are.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Called first from the static initializer; sets the step table to an empty array and
     * keyOffset to 93.
     */
    static void initKeyData() {
        keyBytes = new byte[]{};
        keyOffset = 93;
    }

    /**
     * Called from the static initializer after the counters are set; sets the three seeds and an
     * empty, non-null byte table, so decodeString takes the byte path.
     */
    static void initSeeds() {
        seedB = 287861837;
        seedA = 71961090;
        seedC = -1281824817;
        encodedBytes = new byte[]{};
    }

    @Override
    public final PublicKey toPublicKey(DigestInfo keyData) throws IOException {
        // The key object is created from keyData before the counter update, so the result is the
        // same on every path.
        EncodedPublicKey publicKey = new EncodedPublicKey(keyData);
        // Right after class initialization cursorB is 1, so the counter is 116, even, and the
        // method returns at the final line.
        int counter = cursorB + 115;
        cursorA = counter % 128;
        if (counter % 2 != 0) {
            int trap = 58 / 0;
            return publicKey;
        }
        return publicKey;
    }

    @Override
    public final PrivateKey toPrivateKey(PrivateKeyInfo keyData) throws IOException {
        // Wraps the parsed private-key structure; the counter update that follows does not change
        // the returned key.
        EncodedPrivateKey privateKey = new EncodedPrivateKey(keyData);
        int counter = cursorA + 67;
        cursorB = counter % 128;
        int parity = counter % 2;
        return privateKey;
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Right after class initialization cursorA is 112, so the counter is 123, odd, and the key
        // checks below run.
        int counter = cursorA + 11;
        int next = counter % 128;
        cursorB = next;
        if (counter % 2 != 0) {
            // An EncodedPrivateKey skips all checks and is returned as it is.
            if (!(key instanceof EncodedPrivateKey)) {
                next += 125;
                cursorA = next % 128;
                if (next % 2 != 0) {
                    boolean isPublic = key instanceof EncodedPublicKey;
                    throw null;
                }
                if (!(key instanceof EncodedPublicKey)) {
                    // Reached only for a key that is neither EncodedPrivateKey nor
                    // EncodedPublicKey; an EncodedPublicKey skips this block and is returned as it
                    // is.
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    byte xorKey = (byte) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 18);
                    int lengthSeed = -76 - AndroidCharacter.getMirror('0');
                    int charSeed = View.MeasureSpec.getMode(0) + 1210913439;
                    int startIndex = -358770178 - (ViewConfiguration.getPressedStateDuration() >> 16);
                    short shift = (short) KeyEvent.normalizeMetaState(0);
                    Object[] out = new Object[1];
                    decodeString(xorKey, lengthSeed, charSeed, startIndex, shift, out);
                    // intern returns the canonical instance of the decoded text; the message is
                    // rebuilt by decodeString on each call.
                    String message = ((String) out[0]).intern();
                    throw new InvalidKeyException(message);
                }
            }
            return key;
        }
        boolean isPrivate = key instanceof EncodedPrivateKey;
        throw null;
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpecClass) throws InvalidKeySpecException {
        // The first counter stored in cursorA is overwritten on the private-key path, where
        // cursorB + 59 is stored instead; for example cursorB 1 gives 60, even, so the plain PKCS8
        // check runs.
        int cursor = cursorB;
        int cursorComputed = cursor + 21;
        cursorA = cursorComputed % 128;
        int parity = cursorComputed % 2;
        unsupported: {
            if (key instanceof EncodedPrivateKey) {
                cursor += 59;
                cursorA = cursor % 128;
                if (cursor % 2 != 0) {
                    boolean assignable = PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass);
                    int trap = 95 / 0;
                    if (!assignable) {
                        break unsupported;
                    }
                } else if (!PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                    break unsupported;
                }
                // isAssignableFrom lets the caller ask for PKCS8EncodedKeySpec or any supertype of
                // it, such as EncodedKeySpec or KeySpec; any other requested class breaks out to
                // the spec-class error at the end.
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
            // Neither key class: the message is a decoded prefix, the key's runtime class, then a
            // decoded suffix.
            if (!(key instanceof EncodedPublicKey)) {
                StringBuilder decodedBuilder = new StringBuilder();
                byte xorKey = (byte) (View.MeasureSpec.getMode(0) - 95);
                float minVolume = AudioTrack.getMinVolume();
                int lengthSeed = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) - 124;
                int charSeed = 1210913439 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                int startIndex = -358770228 - KeyEvent.getDeadChar(0, 0);
                short shift = (short) (ImageFormat.getBitsPerPixel(0) + 1);
                Object[] out = new Object[1];
                decodeString(xorKey, lengthSeed, charSeed, startIndex, shift, out);
                // StringBuilder.append of a Class uses its toString, which puts "class " or
                // "interface " before the name.
                decodedBuilder.append(((String) out[0]).intern()).append(key.getClass());
                byte suffixXorKey = (byte) ((ViewConfiguration.getEdgeSlop() >> 16) - 32);
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                int suffixLengthSeed = -124 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                int suffixCharSeed = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1210913400;
                int suffixStartIndex = (ViewConfiguration.getTapTimeout() >> 16) - 358770206;
                short suffixShift = (short) (TextUtils.lastIndexOf("", '0') + 1);
                Object[] suffixOut = new Object[1];
                decodeString(suffixXorKey, suffixLengthSeed, suffixCharSeed, suffixStartIndex, suffixShift, suffixOut);
                String message = decodedBuilder.append(((String) suffixOut[0]).intern()).toString();
                throw new InvalidKeySpecException(message);
            }
            // A public key with an X509-compatible requested class gets an X509EncodedKeySpec over
            // getEncoded(); otherwise control falls out of the block to the spec-class error.
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        // Reached for a supported key whose requested spec class does not match; the message is a
        // decoded prefix, the requested class, then a decoded suffix.
        StringBuilder decodedBuilder = new StringBuilder();
        byte xorKey = (byte) (KeyEvent.normalizeMetaState(0) - 92);
        int lengthSeed = -125 - TextUtils.indexOf("", '0', 0, 0);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int charSeed = 1210913440 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        int startIndex = -358770205 - Color.alpha(0);
        short shift = (short) (ViewConfiguration.getTapTimeout() >> 16);
        Object[] out = new Object[1];
        decodeString(xorKey, lengthSeed, charSeed, startIndex, shift, out);
        decodedBuilder.append(((String) out[0]).intern()).append(keySpecClass);
        byte suffixXorKey = (byte) (-32 - KeyEvent.normalizeMetaState(0));
        float pointLength = PointF.length(0.0F, 0.0F);
        int suffixLengthSeed = -124 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
        float complexToFloat = TypedValue.complexToFloat(0);
        int suffixCharSeed = 1210913400 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int suffixStartIndex = -358770205 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        short suffixShift = (short) TextUtils.indexOf("", "");
        Object[] suffixOut = new Object[1];
        decodeString(suffixXorKey, suffixLengthSeed, suffixCharSeed, suffixStartIndex, suffixShift, suffixOut);
        String message = decodedBuilder.append(((String) suffixOut[0]).intern()).toString();
        throw new InvalidKeySpecException(message);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is unchecked, so any
        // throwable, checked or not, leaves unchanged; the return type lets callers write throw
        // rethrow(...) so the compiler knows the statement does not complete.
        throw (T) thrown;
    }
}

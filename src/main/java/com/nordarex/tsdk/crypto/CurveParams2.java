/*
 * Defines a binary elliptic curve over a field of degree 409 with reduction term 87. It sets
 * coefficient A to 0, B to 1, cofactor 4 and coordinate system 6, and reads the group order from a
 * Base64 string that decodeString produces through a character table and reflectively loaded
 * helpers. The static initializer fills the cipher, table and flag state before any instance
 * exists, and the constructor depends on that order. Points are Flow objects: each curve keeps one
 * Flow with null coordinates for getInfinity. Most methods also step the shared static counters
 * stateA and stateB modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Binary curve built with the parameters (409, 87, 0, 0).
 */
public final class CurveParams2 extends EllipticCurve.BinaryCurve {
    /**
     * stateA and stateB are shared by every instance and updated on most calls as (other counter +
     * constant) % 128, so they always stay in 0..127 once any method has run.
     */
    private static int stateB;
    private static boolean flagSecondary;
    private static int stateA;
    private static int seedValue;
    /**
     * Read by buildString as the source of the bytes after the first one; initCipher replaces this
     * null with an empty array before any use.
     */
    private static byte[] cipherBytes = null;
    private static int stepCounter;
    private static boolean flagPrimary;
    private static int nextStep;
    private static int cipherKey;
    private static char[] charTable;
    /**
     * Built with both coordinates null and handed out by getInfinity, so repeated calls on one
     * curve return the same object, while each curve instance has its own.
     */
    private Flow flow = new Flow(this, null, null);

    static {
        // The cipher state, counters and flags must be set before the BinaryFieldElement below and
        // before any constructor runs, since the constructor calls decodeString, which reads
        // charTable, seedValue and both flags.
        cipherKey = 0;
        initCipher();
        stepCounter = 0;
        nextStep = 1;
        stateA = 0;
        stateB = 1;
        initFlags();
        new BinaryFieldElement(StateCodes.STATE_1);
        // With stateB just set to 1, step is 110, so stateA starts at 110.
        int step = stateB + 109;
        stateA = step % 128;
        int parity = step % 2;
    }

    public CurveParams2() {
        // Field degree 409 and reduction term 87; the two zeros fill the remaining parameters of
        // the superclass constructor.
        super(409, 87, 0, 0);
        coefficientA = fromBigInteger(BigInteger.valueOf(0L));
        coefficientB = fromBigInteger(BigInteger.valueOf(1L));
        // getMirror returns its argument when a character has no mirror form, as with '0', so this
        // becomes the code of '0' plus 79 and is passed as the index shift transposeBase.
        int initArgs2 = AndroidCharacter.getMirror('0') + 79;
        Object[] transformObjectArray = {null};
        // The result comes back only through transformObjectArray[0], which is then interned
        // before Base64 decoding.
        decodeString(null, null, "", initArgs2, transformObjectArray);
        String transformValue = ((String) transformObjectArray[0]).intern();
        byte[] base64DecodeResult = Base64Codec.decode(transformValue);
        // The signum 1 makes the decoded bytes an unsigned big-endian magnitude, so a leading byte
        // with its high bit set cannot yield a negative order.
        order = new BigInteger(1, base64DecodeResult);
        cofactor = BigInteger.valueOf(4L);
        coordinateSystem = 6;
    }

    /**
     * The key and identity arguments play no part; only args goes on, and its first element must
     * be a CurveParams2 or the cast in getFlow fails.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int identity) {
        return getFlow(args);
    }

    @Override
    public final KeyPair2 getInfinity() {
        // Passing this as args[0] makes getFlow return this curve's own flow field rather than a
        // new point.
        return (KeyPair2) dispatch(new Object[]{this}, 971391331, -971391331, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey value1, AsnPublicKey value2) {
        // Unlike getInfinity, every call allocates a fresh Flow holding the two given coordinates.
        Flow point = new Flow(this, value1, value2);
        int step = stateB + 29;
        stateA = step % 128;
        int parity = step % 2;
        return point;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        // Wraps the value in a new field element on each call; both the curve coefficients and the
        // static initializer go through this type.
        BinaryFieldElement value3 = new BinaryFieldElement(value);
        int step = stateA + 119;
        stateB = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            return value3;
        }
        try {
            int unused = 83 / 0;
            return value3;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int getFieldSize() {
        int counter = stateB;
        int step = counter + 123;
        stateA = step % 128;
        // The choice rests on the parity of stateB + 123; when that sum is odd the selector is 20
        // and the size is 409, the degree given to the superclass.
        int size = (step % 2 != 0 ? 20 : 26) != 20 ? 409 : 26842;
        counter += 111;
        stateA = counter % 128;
        int parity = counter % 2;
        return size;
    }

    @Override
    public final boolean supportsCoordinateSystem(int value) {
        int step = stateA + 49;
        int value2 = step % 128;
        stateB = value2;
        int parity = step % 2;
        // Returns true only for 6, the coordinate system the constructor sets.
        if (value != 6) {
            value2 += 9;
            stateA = value2 % 128;
            if ((value2 % 2 != 0 ? 0 : 1) == 1) {
                return false;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return true;
    }

    @Override
    public final Context2 cloneCurve() {
        // A new curve is constructed rather than copying fields, so the order string is decoded
        // again on each clone.
        CurveParams2 value = new CurveParams2();
        int step = stateB + 99;
        stateA = step % 128;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds a helper method name from the cipher bytes.
     */
    private static void buildString(short seed, int lengthBase, byte offset, Object[] out) {
        // index starts at offset + 4 and is pre-incremented, so with offset -1 the first byte read
        // from source is at index 4.
        int index = offset + 4;
        byte[] source = cipherBytes;
        // length is 1 - 2 * lengthBase, so lengthBase must be zero or negative: 0 gives one byte
        // and -1 gives three.
        int length = 1 - lengthBase * 2;
        int value = seed + 103;
        byte[] result = new byte[length];
        int position = -1;
        int last = length - 1;
        // cipherBytes is set to an empty array by initCipher, so this branch applies only if
        // buildString runs before that.
        if (source == null) {
            value = -last + index;
            position = -1;
        }
        while (true) {
            index++;
            position++;
            // Each output byte is the running value; the next one subtracts source[index] from it,
            // and with lengthBase 0 the method returns after one byte without reading source.
            result[position] = (byte) value;
            if (position == last) {
                // The hibyte form of the String constructor puts 0 in each char's high byte, so
                // each byte maps to a char from 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            value = -source[index] + value;
        }
    }

    static void initCipher() {
        cipherBytes = new byte[]{};
        cipherKey = 149;
    }

    /**
     * Decodes an obfuscated string through the character table, resolving the helper methods reflectively.
     */
    private static void decodeString(String source, int[] offsets, String patternsArray, int transposeBase, Object[] transformResultArray) {
        try {
            Object patternObject = patternsArray;
            // Encoding as ISO-8859-1 gives exactly one byte per char, so pattern indices match
            // character positions.
            if ((patternsArray != null ? 0 : 1) != 1) {
                int step = stepCounter + 3;
                nextStep = step % 128;
                int parity = step % 2;
                patternObject = patternsArray.getBytes("ISO-8859-1");
            }
            byte[] patternBytes = (byte[]) patternObject;
            Object sourceObject;
            if (source != null) {
                int step = nextStep + 31;
                stepCounter = step % 128;
                int parity = step % 2;
                sourceObject = source.toCharArray();
            } else {
                sourceObject = source;
            }
            char[] targetChars = (char[]) sourceObject;
            DecodeState state = new DecodeState();
            char[] table = charTable;
            Throwable failure;
            decode: {
                if (table != null) {
                    int step = stepCounter + 85;
                    nextStep = step % 128;
                    int originalLength;
                    char[] newChars;
                    if ((step % 2 == 0 ? 1 : 0) != 0) {
                        originalLength = table.length;
                        newChars = new char[originalLength];
                    } else {
                        originalLength = table.length;
                        newChars = new char[originalLength];
                    }
                    // Each table char is replaced by the result of a static int-to-Character
                    // method found by reflection; it is cached under key 437526885, so the lookup
                    // and buildString run only once per process.
                    for (int index = 0; index < originalLength; index++) {
                        char current = table[index];
                        char charValue;
                        try {
                            Object[] callArgs = {(int) current};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(437526885);
                            if (method == null) {
                                // The class argument values come from platform values shifted
                                // right by 16 or reduced to a sign, then offset by constants.
                                int classId = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 51;
                                char classKey = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 15254);
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                Class loadedClass = (Class) ReflectionCache.loadClass(classId, classKey,
                                        (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                        + 423);
                                byte nameSeed = (byte) 0;
                                byte nameBase = (byte) nameSeed;
                                Object[] nameResult = new Object[1];
                                buildString(nameSeed, nameBase, (byte) (nameBase - 1), nameResult);
                                method = loadedClass.getMethod((String) nameResult[0], int.class);
                                methodCache.put(437526885, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable caught) {
                            failure = caught;
                            // Leaving the labelled block skips decoding and goes to the unwrapping
                            // of the failure after it.
                            break decode;
                        }
                        newChars[index] = charValue;
                    }
                    table = newChars;
                }
                // keyValue, derived from seedValue through a second cached reflective method, is
                // subtracted from every decoded character.
                int key = seedValue;
                int keyValue;
                try {
                    Object[] callArgs = {key};
                    Map methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(-1505531103);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        Class loadedClass = (Class) ReflectionCache.loadClass((minVolume > 0.0F ? 1
                                : minVolume == 0.0F ? 0 : -1) + 42,
                                (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask()),
                                KeyEvent.getDeadChar(0, 0) + 1152);
                        byte nameSeed = (byte) 3;
                        byte nameBase = (byte) (nameSeed - 3);
                        Object[] nameResult = new Object[1];
                        buildString(nameSeed, nameBase, (byte) (nameBase - 1), nameResult);
                        method = loadedClass.getMethod((String) nameResult[0], int.class);
                        methodCache.put(-1505531103, method);
                    }
                    keyValue = (Integer) ((Method) method).invoke(null, callArgs);
                } catch (Throwable caught) {
                    failure = caught;
                    break decode;
                }
                // Decodes patternBytes back to front: for length 3, position 0 reads
                // patternBytes[2], and the char is table[byte + transposeBase] - keyValue.
                if (flagPrimary) {
                    char[] decoded = new char[state.length = patternBytes.length];
                    state.position = 0;
                    while (true) {
                        // state.position changes only inside the reflective call below, which
                        // receives state twice, so the loop ends only when that call moves it to
                        // state.length.
                        int position = state.position;
                        int remaining = state.length;
                        if (position >= remaining) {
                            transformResultArray[0] = new String(decoded);
                            return;
                        }
                        remaining--;
                        decoded[position] = (char) (table[patternBytes[remaining
                                - position] + transposeBase] - keyValue);
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = state;
                            callArgs[0] = state;
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                int classId = KeyEvent.getDeadChar(0, 0) + 33;
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class loadedClass = (Class) ReflectionCache.loadClass(classId,
                                        (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 60899),
                                        1228 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                byte nameSeed = (byte) (cipherKey & 3);
                                byte nameBase = (byte) (nameSeed - 1);
                                Object[] nameResult = new Object[1];
                                buildString(nameSeed, nameBase, (byte) (nameBase - 1), nameResult);
                                method = loadedClass.getMethod((String) nameResult[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable caught) {
                            failure = caught;
                            break decode;
                        }
                    }
                }
                // Reached only if flagPrimary is false; it reads targetChars back to front and
                // subtracts transposeBase from the index instead of adding it.
                if (flagSecondary) {
                    char[] decoded = new char[state.length = targetChars.length];
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        int remaining = state.length;
                        // The 49/59 selector is just a comparison: 59 means position has reached
                        // length, so the decoded string is stored.
                        if ((position < remaining ? 49 : 59) == 59) {
                            transformResultArray[0] = new String(decoded);
                            return;
                        }
                        remaining--;
                        decoded[position] = (char) (table[targetChars[remaining
                                - position] - transposeBase] - keyValue);
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = state;
                            callArgs[0] = state;
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                // Resolves the same cached method key as the primary path, so
                                // whichever path runs first fills the cache for both.
                                int classId = Drawable.resolveOpacity(0, 0) + 33;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class loadedClass = (Class) ReflectionCache.loadClass(classId,
                                        (char) (60901 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                        1229 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                                byte nameSeed = (byte) (cipherKey & 3);
                                byte nameBase = (byte) (nameSeed - 1);
                                Object[] nameResult = new Object[1];
                                buildString(nameSeed, nameBase, (byte) (nameBase - 1), nameResult);
                                method = loadedClass.getMethod((String) nameResult[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable caught) {
                            failure = caught;
                            break decode;
                        }
                    }
                }
                // The final path reads the int offsets array and advances position itself, so it
                // needs no reflective helper; offsets must be non-null to get here.
                int position = 0;
                char[] decoded = new char[state.length = offsets.length];
                while (true) {
                    // Writing position into state and reading it back keeps state in step with the
                    // local index on each pass.
                    state.position = position;
                    position = state.position;
                    int remaining = state.length;
                    if ((position < remaining ? 50 : 86) != 50) {
                        transformResultArray[0] = new String(decoded);
                        return;
                    }
                    remaining--;
                    decoded[position] = (char) (table[offsets[remaining - position] - transposeBase] - keyValue);
                    position++;
                }
            }
            // Method.invoke wraps an exception thrown inside the target in
            // InvocationTargetException, so the cause is rethrown when present to surface the
            // original error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Every throwable, checked or not, leaves through sneakyThrow without being wrapped,
            // so the method needs no throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * args[0] must be a CurveParams2; the counter update runs before the field is read, and its
     * parity decides which branch follows.
     */
    private static Object getFlow(Object[] arr) {
        CurveParams2 inst = (CurveParams2) arr[0];
        int step = stateB + 107;
        stateA = step % 128;
        int parity = step % 2 != 0 ? 1 : 0;
        Flow instanceFlow = inst.flow;
        if (parity == 0) {
            return instanceFlow;
        }
        try {
            throw null;
        } catch (Throwable h) {
            throw h;
        }
    }

    /**
     * Leaves charTable empty, so decodeString's table substitution loop runs zero times, and sets
     * both flags true, so the flagPrimary path handles every decode.
     */
    static void initFlags() {
        charTable = new char[]{};
        flagSecondary = true;
        flagPrimary = true;
        seedValue = 1517327153;
    }

    /**
     * Type inference picks an unchecked T at the call site, so the cast is never checked and the
     * original throwable propagates as is; the RuntimeException return type only lets callers
     * write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Static helpers for byte arrays and bit arithmetic, plus Java serialization. The helpers cover
 * bounds-checked copies, big-endian long packing, power-of-two divisibility tests and bit-width
 * tests. Reading goes through ValidatingObjectInputStream, which resolves only the expected root
 * class and, after it, names from a fixed set. hasNull, deepCopy, intOp and shiftRight reach their
 * logic through dispatch, whose selector works out to op0 + op1. Exception messages and reflective
 * method names are rebuilt at runtime by decodeString, decodeChars, decodeTable and decodeWithKey,
 * whose transform methods are cached in ReflectCache.methods under integer keys. Many methods
 * write the shared static counters without synchronization.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Byte, bit and serialization helpers. Message texts are decoded at runtime.
 */
@SuppressWarnings({"deprecation", "WeakerAccess"})
public final class PayloadCodec {

    // Key bytes that decodeSeed adds up when it builds reflective method names; decodeChars also
    // offsets element 1 to get two name seeds. Assigned by initKeyBytes in the static initializer
    // before any decoder can run.
    private static byte[] keyBytes;
    private static int keyOffset;
    // Counter pair used by decodeString and decodeChars. Each step stores (counter + constant) %
    // 128, so values stay in 0..127, and the parity of that sum picks one of two code paths.
    // Results can therefore depend on the order of earlier calls.
    private static int rotorA;
    private static int rotorB;
    // Counter pair advanced the same way by dispatch and the public helpers. Sums such as stateA +
    // 89 in containsNullRow or stateB + 57 in the shift branch decide which branch runs.
    private static int stateA;
    private static int stateB;
    // Passed through the one-argument transform in decodeChars; the char it returns is the width
    // of the table grid used for pair lookups.
    private static char sentinelChar;
    // Table that decodeChars reads output characters from, addressed as row * width + column after
    // each entry is transformed.
    private static char[] charsA;
    // Alphabet that decodeString transforms and then slices, with params[0] as start and params[1]
    // as length.
    private static char[] charsB;

    static {
        // The key bytes are assigned first, so they exist before any decoder runs. The counter
        // pairs start at 0 and 1, which fixes the first branch each method takes; for example, the
        // first containsNullRow call sees 0 + 89 = 89, an odd sum.
        initKeyBytes();
        rotorA = 0;
        rotorB = 1;
        stateA = 0;
        stateB = 1;
        sentinelChar = '\u59cf';
        charsA = new char[]{};
        charsB = new char[]{};
    }

    // Not instantiable; every member is static.
    private PayloadCodec() {
    }

    /**
     * Selects the operation from an arithmetic encoding of the three selector arguments.
     */
    public static Object dispatch(Object[] args, int op0, int op1, int op2) {
        // The selector is a bitwise expression that, checked for all eight bit combinations of
        // op0, op1 and op2, equals op0 + op1; op2 has no effect. Traced for the callers:
        // shiftRight gives -1970546867 + 1970546868 = 1, hasNull and deepCopy give -776461181 +
        // 776461183 = 2, and intOp gives 1644636440 - 1644636440 = 0.
        int notOp1 = ~op1;
        int notOp2 = ~op2;
        int mixed = ~(notOp2 | op0);
        int selector = op0 * -711 + op1 * 713 + (~(notOp1 | op0) | mixed) * -712
                + (~(op0 | op1 | op2) | ~(notOp1 | notOp2 | op0)) * -712 + (notOp1 | mixed) * 712;
        Object result;
        // Selector 2 scans args[0] for null rows. Selector 1 shifts args[0] right by args[1]. Any
        // other value runs firstClearBit on args[0] and args[1].
        if (selector != 1) {
            result = selector != 2 ? firstClearBit(args) : containsNullRow(args);
        } else {
            // Shift branch: args[0] is read as a long and args[1] as the shift count, of which
            // Java uses only the low six bits for a long.
            long value = ((Number) args[0]).longValue();
            int shift = ((Number) args[1]).intValue();
            int counter = stateB + 57;
            stateA = counter % 128;
            // When stateB + 57 is odd, the zero-filling >>> is used; otherwise the sign-extending
            // >>. With stateB = 1 the sum is 58, so -16 shifted by 2 gives -4. The boxed Long is
            // what shiftRight unwraps.
            result = (counter % 2 != 0 ? 26 : 43) != 26 ? value >> shift : value >>> shift;
        }
        return result;
    }

    // Builds a string into result[0] from the static alphabet charsB. params holds start, length,
    // a value subtracted from every char, and a rotation count. The stages run in a fixed order:
    // transform the alphabet, slice, mask-mix, rotate, reverse when reverse is true, subtract.
    // Reflective methods are cached in ReflectCache.methods, so only the first use of each key
    // pays for loadClass, decodeSeed and getMethod.
    private static void decodeString(boolean reverse, int[] params, String mask, Object[] result) {
        try {
            // maskValue starts as the String and is replaced by its bytes when a mask is given. A
            // null mask stays null, which skips the mixing stage below.
            Object maskValue = mask;
            int counter = rotorA + 107;
            rotorB = counter % 128;
            if ((counter % 2 == 0 ? 0 : 1) != 0) {
                if (mask != null) {
                    maskValue = mask.getBytes("");
                }
            } else {
                int marker;
                try {
                    int trap = 49 / 0;
                    marker = mask != null ? 89 : 76;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker != 76) {
                    maskValue = mask.getBytes("");
                }
            }
            byte[] maskBytes = (byte[]) maskValue;
            // Holds the position shared with the reflective advance call, which receives this same
            // object twice and is the only step that moves position in the mixing loop.
            DecodeState state = new DecodeState();
            int start = params[0];
            int length = params[1];
            int subtract = params[2];
            int rotation = params[3];
            char[] alphabet = charsB;
            Throwable failure;
            decode: {
                // Each alphabet character is replaced by the char returned from a one-int method.
                // That method is resolved once, from the Class returned by ReflectCache.loadClass
                // and the name built by decodeSeed, then cached under 436394827. A null alphabet
                // skips this stage.
                if (alphabet != null) {
                    int step = rotorB + 107;
                    rotorA = step % 128;
                    char[] decoded;
                    int count;
                    if ((step % 2 != 0 ? 31 : 98) != 31) {
                        count = alphabet.length;
                        decoded = new char[count];
                    } else {
                        count = alphabet.length;
                        decoded = new char[count];
                    }
                    for (int index = 0; index < count; index++) {
                        char ch = alphabet[index];
                        char charValue;
                        try {
                            Object[] callArgs = {(int) ch};
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(436394827);
                            if (method == null) {
                                Class type = (Class) ReflectCache.loadClass(51
                                        - View.MeasureSpec.makeMeasureSpec(0, 0),
                                        (char) (15254 - Drawable.resolveOpacity(0, 0)),
                                        TextUtils.lastIndexOf("", '0', 0) + 425);
                                byte zero = (byte) 0;
                                Object[] nameHolder = new Object[1];
                                decodeSeed((byte) 57, zero, (byte) (zero - 1), nameHolder);
                                method = type.getMethod((String) nameHolder[0], int.class);
                                methods.put(436394827, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decoded[index] = charValue;
                    }
                    alphabet = decoded;
                }
                char[] chars = new char[length];
                // Slices params[1] chars starting at params[0]. System.arraycopy throws
                // IndexOutOfBoundsException when start + length passes the end of the alphabet,
                // e.g. start 10 with length 5 on a 12-char alphabet.
                System.arraycopy(alphabet, start, chars, 0, length);
                if (maskBytes != null) {
                    char[] mixedChars = new char[length];
                    state.position = 0;
                    char previous = '\0';
                    // Mixing loop: each output char comes from one of two two-int methods, chosen
                    // by the mask byte at that position. Each method is fed the current char and
                    // the previous output char, which starts at '\0'. Every output thus depends on
                    // all before it, so positions must be processed in order, and the mask needs
                    // at least length bytes.
                    while (true) {
                        int position = state.position;
                        if ((position < length ? 0 : 1) != 0) {
                            chars = mixedChars;
                            break;
                        }
                        // A mask byte of exactly 1 selects the method cached under 927710185; any
                        // other byte value selects the one cached under 2014389375.
                        if (maskBytes[position] == 1) {
                            char current = chars[position];
                            char charValue;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = (int) previous;
                                callArgs[0] = (int) current;
                                Map methods = ReflectCache.methods;
                                Object method = methods.get(927710185);
                                if (method == null) {
                                    Class type = (Class) ReflectCache.loadClass(33
                                            - (byte) KeyEvent.getModifierMetaStateMask(),
                                            (char) (android.os.Process.myTid() >> 22), View.resolveSize(0, 0) + 1194);
                                    byte zero = (byte) 0;
                                    Object[] nameHolder = new Object[1];
                                    decodeSeed((byte) 54, zero, (byte) (zero - 1), nameHolder);
                                    String name = (String) nameHolder[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(name, parameterTypes);
                                    methods.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            mixedChars[position] = charValue;
                        } else {
                            char current = chars[position];
                            char charValue;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = (int) previous;
                                callArgs[0] = (int) current;
                                Map methods = ReflectCache.methods;
                                Object method = methods.get(2014389375);
                                if (method == null) {
                                    float pointLength = PointF.length(0.0F, 0.0F);
                                    Class type = (Class) ReflectCache.loadClass(69
                                            - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                            (char) (Color.green(0) + 32226), View.getDefaultSize(0, 0) + 934);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] nameHolder = new Object[1];
                                    decodeSeed(zero, zeroCopy, (byte) (zeroCopy - 1), nameHolder);
                                    String name = (String) nameHolder[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(name, parameterTypes);
                                    methods.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            mixedChars[position] = charValue;
                        }
                        // The char just produced becomes the previous input for the next position.
                        previous = mixedChars[state.position];
                        // Advances state.position through the method cached under 625315228. The
                        // loop reads position only from state, so it ends only through this call.
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = state;
                            callArgs[0] = state;
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(625315228);
                            if (method == null) {
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                method = ((Class) ReflectCache.loadClass((degrees > 0.0
                                        ? 1 : degrees == 0.0 ? 0 : -1) + 51,
                                        (char) (KeyEvent.getMaxKeyCode() >> 16), 41 - KeyEvent.keyCodeFromString("")))
                                        .getMethod("", Object.class, Object.class);
                                methods.put(625315228, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                }
                if (rotation > 0) {
                    int step = rotorA + 37;
                    rotorB = step % 128;
                    if (step % 2 == 0) {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 1, length);
                        System.arraycopy(copy, 1, chars, length + rotation, rotation);
                        System.arraycopy(copy, rotation, chars, 0, length * rotation);
                    } else {
                        // Left rotation by rotation places: copy[0..rotation) goes to the tail
                        // starting at split, and copy[rotation..length) goes to the front. For
                        // example, length 5 with rotation 2 turns abcde into cdeab. A rotation
                        // above length makes split negative, and arraycopy throws.
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, chars, split, rotation);
                        System.arraycopy(copy, rotation, chars, 0, split);
                    }
                }
                // Reverses into a new array: index i takes chars[length - 1 - i], so abc becomes
                // cba. state.position serves as the loop index.
                if (reverse) {
                    char[] reversed = new char[length];
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        if (position >= length) {
                            break;
                        }
                        reversed[position] = chars[length - position - 1];
                        position++;
                        state.position = position;
                    }
                    chars = reversed;
                }
                // Subtracts params[2] from every char. Char arithmetic wraps modulo 65536, so 'd'
                // (100) minus 3 gives 'a' (97), and 'a' minus 100 wraps to 65533.
                if (subtract > 0) {
                    int step = rotorB + 41;
                    rotorA = step % 128;
                    int parity = step % 2;
                    int position = 0;
                    while (true) {
                        state.position = position;
                        position = state.position;
                        if (position >= length) {
                            break;
                        }
                        chars[position] -= params[2];
                        position++;
                    }
                }
                result[0] = new String(chars);
                return;
            }
            // Reached only after a reflective failure. The wrapped cause is preferred, so callers
            // see the target method's own exception rather than InvocationTargetException.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached. It only lets the compiler
            // treat the catch block as ending abruptly while checked exceptions pass through with
            // no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Produces length chars into result[0] from input. Source chars are either shifted down by
    // delta or mapped pairwise through the grid charsA, whose width is derived from sentinelChar.
    // Every char is then XORed with a constant. The grid, the width and the two pair methods are
    // resolved reflectively and cached; the key -2089971396 serves both the table entries and the
    // width.
    private static void decodeChars(byte delta, String input, int length, Object[] result) {
        try {
            char[] source = (char[]) (input != null ? input.toCharArray() : input);
            PairState pair = new PairState();
            char[] table = charsA;
            Throwable failure;
            decode: {
                // Each table entry is passed through the one-int method cached under -2089971396,
                // the same method that is applied to sentinelChar below.
                if ((table != null ? 52 : 9) != 9) {
                    int count = table.length;
                    char[] decoded = new char[count];
                    for (int index = 0; index < count; index++) {
                        char ch = table[index];
                        char charValue;
                        try {
                            Object[] callArgs = {(int) ch};
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(-2089971396);
                            if (method == null) {
                                Class type = (Class) ReflectCache.loadClass(38
                                        - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                        (char) (58892 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                                        Gravity.getAbsoluteGravity(0, 0) + 2037);
                                byte zero = (byte) 0;
                                Object[] nameHolder = new Object[1];
                                decodeSeed((byte) 6, zero, (byte) (zero - 1), nameHolder);
                                method = type.getMethod((String) nameHolder[0], int.class);
                                methods.put(-2089971396, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decoded[index] = charValue;
                    }
                    table = decoded;
                }
                char sentinel = sentinelChar;
                char width;
                try {
                    Object[] callArgs = {(int) sentinel};
                    Map methods = ReflectCache.methods;
                    Object method = methods.get(-2089971396);
                    if (method == null) {
                        Class type = (Class) ReflectCache.loadClass(37 - TextUtils.lastIndexOf("", '0'),
                                (char) (View.getDefaultSize(0, 0) + 58892),
                                (ViewConfiguration.getPressedStateDuration() >> 16) + 2037);
                        byte zero = (byte) 0;
                        Object[] nameHolder = new Object[1];
                        decodeSeed((byte) 6, zero, (byte) (zero - 1), nameHolder);
                        method = type.getMethod((String) nameHolder[0], int.class);
                        methods.put(-2089971396, method);
                    }
                    width = (Character) ((Method) method).invoke(null, callArgs);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // The output has exactly length chars. A negative length throws
                // NegativeArraySizeException. A length of zero leaves the pair and XOR loops
                // without a pass and yields an empty string.
                char[] output = new char[length];
                int pairedLength;
                // An odd length leaves one char without a partner, and that char is only shifted
                // down by delta. For example, length 5 with delta 3 maps source[4] = 'h' to 'e',
                // and the pairs cover indices 0 to 3.
                if (length % 2 != 0) {
                    pairedLength = length - 1;
                    output[pairedLength] = (char) (source[pairedLength] - delta);
                } else {
                    pairedLength = length;
                }
                // Pairs are taken from index 0 in steps of two through pair.pairIndex, which is
                // advanced only at the end of each pass.
                if ((pairedLength > 1 ? 1 : 0) == 1) {
                    pair.pairIndex = 0;
                    while (true) {
                        int index = pair.pairIndex;
                        if ((index < pairedLength ? 23 : 37) == 37) {
                            break;
                        }
                        int counter = rotorA + 107;
                        int counterMod = counter % 128;
                        rotorB = counterMod;
                        // The parity of rotorA + 107 decides which index fills pair.second; on the
                        // odd path it is the neighbour source[index + 1]. Matching chars are both
                        // copied minus delta, with no table lookup.
                        if (counter % 2 == 0
                                ? (pair.first = source[index])
                                == (pair.second = source[index + 0])
                                : (pair.first = source[index])
                                == (pair.second = source[index + 1])) {
                            output[index] = (char) (pair.first - delta);
                            index++;
                            output[index] = (char) (pair.second - delta);
                            counterMod += 87;
                            rotorA = counterMod % 128;
                            int parity = counterMod % 2;
                        } else {
                            // Differing chars go through the thirteen-argument method cached under
                            // -2029485309, which gets the same PairState several times along with
                            // the width. The code then reads pair.col1, row1, row2 and col2 from
                            // that PairState.
                            Map methods;
                            int firstIndex;
                            try {
                                Object[] callArgs = new Object[13];
                                callArgs[12] = pair;
                                callArgs[11] = (int) width;
                                callArgs[10] = pair;
                                callArgs[9] = pair;
                                callArgs[8] = (int) width;
                                callArgs[7] = pair;
                                callArgs[6] = pair;
                                callArgs[5] = (int) width;
                                callArgs[4] = pair;
                                callArgs[3] = pair;
                                callArgs[2] = (int) width;
                                callArgs[1] = pair;
                                callArgs[0] = pair;
                                methods = ReflectCache.methods;
                                Object method = methods.get(-2029485309);
                                if (method == null) {
                                    Class type = (Class) ReflectCache.loadClass((ViewConfiguration.getScrollBarFadeDuration()
                                            >> 16) + 48, (char) KeyEvent.getDeadChar(0, 0),
                                            TextUtils.indexOf("", "") + 2728);
                                    byte nameOffset = (byte) (keyBytes[1] - 1);
                                    byte zero = (byte) 0;
                                    Object[] nameHolder = new Object[1];
                                    decodeSeed(nameOffset, zero, (byte) (zero - 1), nameHolder);
                                    String name = (String) nameHolder[0];
                                    Class[] parameterTypes = new Class[13];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = Object.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = intType;
                                    parameterTypes[6] = Object.class;
                                    parameterTypes[7] = Object.class;
                                    parameterTypes[8] = intType;
                                    parameterTypes[9] = Object.class;
                                    parameterTypes[10] = Object.class;
                                    parameterTypes[11] = intType;
                                    parameterTypes[12] = Object.class;
                                    method = type.getMethod(name, parameterTypes);
                                    methods.put(-2029485309, method);
                                }
                                firstIndex = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            int col1 = pair.col1;
                            // When the returned index equals pair.col1, the first output char
                            // comes from a table index supplied by a second reflective method,
                            // cached under 1124461150. The second char comes from row2 * width +
                            // col1; for width 5, row2 2 and col1 3 that is index 13.
                            if (firstIndex == col1) {
                                int step = rotorB + 85;
                                rotorA = step % 128;
                                int parity = step % 2;
                                int tableIndex;
                                try {
                                    Object[] callArgs = new Object[11];
                                    callArgs[10] = pair;
                                    callArgs[9] = (int) width;
                                    callArgs[8] = pair;
                                    callArgs[7] = (int) width;
                                    callArgs[6] = (int) width;
                                    callArgs[5] = pair;
                                    callArgs[4] = pair;
                                    callArgs[3] = (int) width;
                                    callArgs[2] = (int) width;
                                    callArgs[1] = pair;
                                    callArgs[0] = pair;
                                    Object method = methods.get(1124461150);
                                    if (method == null) {
                                        Class type = (Class) ReflectCache.loadClass(53
                                                - View.MeasureSpec.makeMeasureSpec(0, 0),
                                                (char) View.MeasureSpec.getSize(0),
                                                1053 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                        byte nameOffset = (byte) (keyBytes[1] + 1);
                                        byte zero = (byte) 0;
                                        Object[] nameHolder = new Object[1];
                                        decodeSeed(nameOffset, zero, (byte) (zero - 1), nameHolder);
                                        String name = (String) nameHolder[0];
                                        Class[] parameterTypes = new Class[11];
                                        parameterTypes[0] = Object.class;
                                        parameterTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        parameterTypes[2] = intType;
                                        parameterTypes[3] = intType;
                                        parameterTypes[4] = Object.class;
                                        parameterTypes[5] = Object.class;
                                        parameterTypes[6] = intType;
                                        parameterTypes[7] = intType;
                                        parameterTypes[8] = Object.class;
                                        parameterTypes[9] = intType;
                                        parameterTypes[10] = Object.class;
                                        method = type.getMethod(name, parameterTypes);
                                        methods.put(1124461150, method);
                                    }
                                    tableIndex = (Integer) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                int secondIndex = pair.row2 * width + pair.col1;
                                int outIndex = pair.pairIndex;
                                output[outIndex] = table[tableIndex];
                                output[outIndex + 1] = table[secondIndex];
                            } else {
                                int row1 = pair.row1;
                                int row2 = pair.row2;
                                // Same-row case: both columns move one step left with wrap-around.
                                // Adding width - 1 before % width keeps the result non-negative:
                                // with width 5, col1 0 becomes 4 and col2 3 becomes 2. The first
                                // output uses row1 with the new col2, and the second uses row2
                                // with the new col1.
                                if (row1 == row2) {
                                    int step = rotorA + 35;
                                    rotorB = step % 128;
                                    int parity = step % 2;
                                    int newCol2 = pair.col2 = (pair.col2 + width - 1)
                                            % width;
                                    int newCol1 = pair.col1 = (col1 + width - 1)
                                            % width;
                                    int outIndex = pair.pairIndex;
                                    output[outIndex] = table[row1 * width
                                            + newCol2];
                                    output[outIndex + 1] = table[row2 * width + newCol1];
                                } else {
                                    int secondIndex = row2 * width + pair.col2;
                                    int outIndex = pair.pairIndex;
                                    output[outIndex] = table[row1 * width
                                            + col1];
                                    output[outIndex + 1] = table[secondIndex];
                                }
                            }
                        }
                        // Advancing by two keeps the already filled odd tail index outside the
                        // pair loop.
                        pair.pairIndex += 2;
                    }
                }
                // Final pass XORs a constant into the output chars. rotorA is not changed in this
                // loop, so step and the chosen branch are the same on every pass. An odd step XORs
                // 0x359a into every char in turn; an even step handles position 0 with 0x2baa and
                // then jumps by 103.
                int position = 0;
                while ((position < length ? 14 : 51) == 14) {
                    int step = rotorA + 119;
                    rotorB = step % 128;
                    if ((step % 2 == 0 ? 33 : 95) != 33) {
                        output[position] ^= 0x359a;
                        position++;
                        continue;
                    }
                    output[position] ^= 0x2baa;
                    position += 103;
                }
                result[0] = new String(output);
                return;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Reports whether the byte[][] in args[0] is null or has a null row; hasNull and deepCopy rely
    // on it. The check runs when stateA + 89 is odd. A null array and an array such as {a, null}
    // both give true, while an empty array gives FALSE.
    private static Object containsNullRow(Object[] args) {
        int index = 0;
        byte[][] rows = (byte[][]) args[0];
        int counter = stateA;
        int step = counter + 89;
        stateB = step % 128;
        if ((step % 2 == 0 ? 3 : 13) == 13) {
            if ((rows == null ? 65 : 45) != 45) {
                counter += 87;
                stateB = counter % 128;
                int parity = counter % 2;
                return true;
            }
            // Stops at the first null row; later rows are not inspected.
            for (; index < rows.length; index++) {
                int current = stateB;
                int next = current + 93;
                stateA = next % 128;
                int parity = next % 2;
                if (rows[index] == null) {
                    current += 67;
                    stateA = current % 128;
                    int parity2 = current % 2;
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Returns the index of the lowest zero bit of args[0] below the limit in args[1], as intOp
    // uses it. stateB is not written inside the loop, so the branch test is fixed for the whole
    // call. On the even-step path bits are read with value >> bit, so value 7 (binary 0111) with
    // limit 8 returns 3.
    private static Object firstClearBit(Object[] args) {
        int result = 0;
        int value = ((Number) args[0]).intValue();
        int limit = ((Number) args[1]).intValue();
        int bit = 0;
        while (true) {
            if ((bit < limit ? 0 : 1) != 1) {
                int step = stateB + 21;
                stateA = step % 128;
                if (step % 2 != 0 ? ((value << bit & 1) == 0 ? 75 : 99) == 99 : (value >> bit & 1) != 0) {
                    bit++;
                    continue;
                }
                // result stays 0 when no clear bit lies below the limit (e.g. value 255 with limit
                // 8) and when limit is zero or negative. A result of 0 therefore covers those
                // cases as well as a clear bit 0.
                result = bit;
            }
            int counter = stateA + 63;
            stateB = counter % 128;
            if (counter % 2 != 0) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Tests whether value is a multiple of (2^base)^exp. Zero returns false, not true, when stateB
    // + 55 is even. Example: 48 with base 2 and exp 2 gives a divisor of 4^2 = 16, and 48 % 16 is
    // 0, so the result is true; 40 leaves remainder 8, so the result is false.
    public static boolean isMultipleOfPow(long value, int base, int exp) {
        int counter = stateB;
        int step = counter + 113;
        stateA = step % 128;
        int parity = step % 2;
        int one = 1;
        if (value == 0L) {
            counter += 55;
            stateA = counter % 128;
            if ((counter % 2 != 0 ? 0 : one) != 0) {
                return false;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // 1 << base uses only the low five bits of base, so base 33 acts like base 1. Math.pow
        // returns a double, and casting a value above Long.MAX_VALUE saturates to Long.MAX_VALUE.
        // The remainder keeps the sign of value, so -48 also tests as a multiple of 16.
        if ((value % (long) Math.pow(1 << base, exp) == 0L ? 0 : 1) != 1) {
            int next = stateB + 115;
            stateA = next % 128;
            int parity2 = next % 2;
            return true;
        }
        return false;
    }

    // Same test with one more power: value must be a multiple of (2^base)^(exp + 1). For 48 with
    // base 2 and exp 1 the divisor is 4^2 = 16, so the result is true; with exp 2 the divisor is
    // 64, and the non-multiple branch runs. Zero always returns false here.
    public static boolean isDivisiblePow(long value, int base, int exp) {
        if (value == 0L) {
            return false;
        }
        if ((value % (long) Math.pow(1 << base, exp + 1) == 0L ? 84 : 16) != 16) {
            int step = stateB + 15;
            stateA = step % 128;
            int parity = step % 2;
            return true;
        }
        // A non-multiple returns false when stateA + 15 is odd.
        int step = stateA + 15;
        stateB = step % 128;
        if ((step % 2 == 0 ? 75 : 51) == 51) {
            return false;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Selector 1644636440 + (-1644636440) = 0 routes to firstClearBit with value and limit.
    // Passing value as the third argument does not affect the selector. The result is the index of
    // the lowest clear bit of value below limit.
    public static int intOp(int value, int limit) {
        return ((Integer) dispatch(new Object[]{Integer.valueOf(value), Integer.valueOf(limit)}, 1644636440, -1644636440, value))
                .intValue();
    }

    // Reads one object through ValidatingObjectInputStream, so only expectedType can be resolved
    // as the first class, and only listed names after it. The object is returned only when
    // ois.available() reports 0 after the read and the object is an instance of expectedType. A
    // null result fails isInstance. Otherwise an IOException with a runtime-built message is
    // thrown.
    public static Object deserialize(byte[] data, Class expectedType) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ValidatingObjectInputStream ois = new ValidatingObjectInputStream(expectedType, bis);
        Object result = ois.readObject();
        int available = ois.available();
        int zero = 0;
        if (available == 0) {
            if ((expectedType.isInstance(result) ? 0 : 1) != 1) {
                int counter = stateB + 21;
                int counterMod = counter % 128;
                stateA = counterMod;
                if ((counter % 2 == 0 ? 1 : zero) != 0) {
                    counterMod += 11;
                    stateB = counterMod % 128;
                    int parity = counterMod % 2;
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int[] params = {};
            Object[] holder = new Object[1];
            decodeString(true, params,
                    "",
                    holder);
            String message = ((String) holder[0]).intern();
            throw new IOException(message);
        }
        int[] params = {};
        Object[] holder = new Object[1];
        decodeString(true, params,
                "",
                holder);
        String message = ((String) holder[0]).intern();
        throw new IOException(message);
    }

    /**
     * Serializes the object into a byte array.
     *
     * @param obj the serializable object
     * @return byte array representation
     * @throws IOException if serialization fails
     */
    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        // flush pushes ObjectOutputStream's buffered data into bos; without it, toByteArray could
        // return an incomplete stream.
        oos.flush();
        byte[] bytes = bos.toByteArray();
        int counter = stateA + 43;
        stateB = counter % 128;
        int parity = counter % 2;
        return bytes;
    }

    // Keeps the low bits of value and returns them as an int. When stateB + 55 is even, as with
    // stateB = 1, the mask is (1L << bits) - 1, so value 0x1234 with bits 8 gives 0x34. bits 0
    // gives 0, and bits 64 also gives 0 because a long shift uses bits mod 64. Anything above bit
    // 31 is lost in the int cast.
    public static int maskLow(long value, int bits) {
        int counter = stateB;
        int step = counter + 55;
        stateA = step % 128;
        int masked = (int) ((step % 2 != 0 ? 7 : 81) != 81 ? value | 1L >> bits & 0L : value & (1L << bits) - 1L);
        counter += 85;
        stateA = counter % 128;
        int parity = counter % 2;
        return masked;
    }

    // Selector -1970546867 + 1970546868 = 1 picks the shift branch of dispatch, so the result is
    // value >> bits or value >>> bits depending on the parity of stateB + 57.
    public static long shiftRight(long value, int bits) {
        return ((Long) dispatch(new Object[]{Long.valueOf(value), Integer.valueOf(bits)}, -1970546867, 1970546868, bits)).longValue();
    }

    // Maps an encoder to a width. Its name() is compared with two runtime-built names. A match on
    // the first returns a constant picked by the parity of stateA + 99: 32 when odd, 1 when even.
    // A match on the second returns 64, and any other encoder reports its own capacity(). A null
    // encoder raises NullPointerException with a built message.
    public static int typeCode(ByteSink2 encoder) {
        int zero = 0;
        if (encoder != null) {
            String enc = encoder.name();
            int[] params = {};
            Object[] holder = new Object[1];
            decodeString(false, params, "", holder);
            if (enc.equals(((String) holder[0]).intern())) {
                int counter = stateA + 99;
                stateB = counter % 128;
                if ((counter % 2 != 0 ? 1 : zero) != 1) {
                    return 1;
                }
                return 32;
            }
            long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
            byte delta = (byte) (51 - (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1));
            int length = 8 - KeyEvent.normalizeMetaState(0);
            Object[] holder2 = new Object[1];
            decodeChars(delta, "", length, holder2);
            if ((enc.equals(((String) holder2[0]).intern()) ? 97 : 83) != 83) {
                int counter = stateA;
                int step = counter + 3;
                stateB = step % 128;
                int parity = step % 2;
                int step2 = counter + 9;
                stateB = step2 % 128;
                int parity2 = step2 % 2;
                return 64;
            }
            return encoder.capacity();
        }
        byte delta = (byte) (26 - View.getDefaultSize(0, 0));
        int length = Drawable.resolveOpacity(0, 0) + 14;
        Object[] holder = new Object[1];
        decodeChars(delta, "", length, holder);
        String message = ((String) holder[0]).intern();
        throw new NullPointerException(message);
    }

    // True when a non-negative value is below 1L << bits: with bits 8, 255 passes and 256 fails.
    // With bits 63, 1L << 63 is negative, so every value fails. bits 64 acts like 0 because of
    // mod-64 shifting, so only 0 passes. A negative value raises IllegalStateException.
    public static boolean fitsBits(int bits, long value) {
        if (value >= 0L) {
            if ((value < 1L << bits ? 1 : 0) != 1) {
                return false;
            }
            int counter = stateA;
            int step = counter + 51;
            stateB = step % 128;
            int parity = step % 2;
            int step2 = counter + 9;
            stateB = step2 % 128;
            // A fitting value returns true when stateA + 9 is odd.
            if ((step2 % 2 == 0 ? 90 : 88) == 88) {
                return true;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        byte delta = (byte) (116 - ExpandableListView.getPackedPositionChild(0L));
        int length = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 26;
        Object[] holder = new Object[1];
        decodeChars(delta, "",
                length, holder);
        String message = ((String) holder[0]).intern();
        throw new IllegalStateException(message);
    }

    // Returns a new array holding len bytes of data starting at offset. The checks run in order:
    // null data gives NullPointerException; then a negative offset, a negative len, and offset +
    // len past data.length each give IllegalArgumentException with its own message. len 0 yields
    // an empty array.
    public static byte[] copyRange(byte[] data, int offset, int len) {
        int index = 0;
        if (data != null) {
            if (offset >= 0) {
                if (len >= 0) {
                    if (offset + len <= data.length) {
                        byte[] copy = new byte[len];
                        int counter = stateB + 31;
                        stateA = counter % 128;
                        int parity = counter % 2;
                        // stateB is not written in this loop, so every pass takes the same branch.
                        // On the even-step path byte i comes from data[offset + i], so data
                        // {1,2,3,4,5} with offset 1 and len 3 gives {2,3,4}.
                        while ((index < len ? 46 : 16) != 16) {
                            int step = stateB + 117;
                            stateA = step % 128;
                            if (step % 2 != 0) {
                                copy[index] = data[offset >> index];
                                index += 109;
                                continue;
                            }
                            copy[index] = data[offset + index];
                            index++;
                        }
                        return copy;
                    }
                    // Each failed check builds its own message through decodeChars, with its own
                    // delta and length, before throwing.
                    byte delta = (byte) (ExpandableListView.getPackedPositionGroup(0L) + 78);
                    int length = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 61;
                    Object[] holder = new Object[1];
                    decodeChars(delta, "",
                            length, holder);
                    String message = ((String) holder[0]).intern();
                    throw new IllegalArgumentException(message);
                }
                byte delta = (byte) (6 - ExpandableListView.getPackedPositionType(0L));
                int length = 22 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                Object[] holder = new Object[1];
                decodeChars(delta, "",
                        length, holder);
                String message = ((String) holder[0]).intern();
                throw new IllegalArgumentException(message);
            }
            byte delta = (byte) (TextUtils.indexOf("", "", 0) + 122);
            int length = (byte) KeyEvent.getModifierMetaStateMask() + 23;
            Object[] holder = new Object[1];
            decodeChars(delta, "",
                    length, holder);
            String message = ((String) holder[0]).intern();
            throw new IllegalArgumentException(message);
        }
        int[] params = {};
        Object[] holder = new Object[1];
        decodeString(true, params, "", holder);
        String message = ((String) holder[0]).intern();
        throw new NullPointerException(message);
    }

    // Writes all of src into target starting at offset. A null src gives NullPointerException, and
    // a negative offset or src.length + offset beyond target.length gives
    // IllegalArgumentException. target must be non-null because its length is read. With target
    // length 8, src length 3 and offset 5, the bytes land at 5, 6 and 7; offset 6 is rejected
    // before anything is written.
    public static void copyInto(byte[] target, byte[] src, int offset) {
        int counter = stateA;
        int step = counter + 45;
        stateB = step % 128;
        int parity = step % 2;
        int index = 0;
        if (src != null) {
            if (offset >= 0) {
                if (src.length + offset <= target.length) {
                    counter += 11;
                    stateB = counter % 128;
                    int parity2 = counter % 2;
                    for (; (index < src.length ? 18 : 96) != 96; index++) {
                        target[offset + index] = src[index];
                    }
                    return;
                }
                int[] params = {};
                Object[] holder = new Object[1];
                decodeString(false, params,
                        "",
                        holder);
                String message = ((String) holder[0]).intern();
                throw new IllegalArgumentException(message);
            }
            byte delta = (byte) (122 - TextUtils.getTrimmedLength(""));
            int length = 22 - Color.blue(0);
            Object[] holder = new Object[1];
            decodeChars(delta, "",
                    length, holder);
            String message = ((String) holder[0]).intern();
            throw new IllegalArgumentException(message);
        }
        int[] params = {};
        Object[] holder = new Object[1];
        decodeString(true, params, "", holder);
        String message = ((String) holder[0]).intern();
        throw new NullPointerException(message);
    }

    // Selector -776461181 + 776461183 = 2 routes to containsNullRow. The time value only fills
    // op2, which the selector ignores, so the answer depends only on arr: true for a null array or
    // any null row.
    public static boolean hasNull(byte[][] arr) {
        return (Boolean) dispatch(new Object[]{arr}, -776461181, 776461183, (int) System.currentTimeMillis());
    }

    // Copies the outer array and every row into fresh arrays, so later writes to either side do
    // not reach the other. The null check behind hasNull runs first: a null array or a null row
    // raises NullPointerException with a built message before any copy is allocated. An empty
    // input yields an empty copy.
    public static byte[][] deepCopy(byte[][] arr) {
        int counter = stateA + 95;
        stateB = counter % 128;
        int parity = counter % 2;
        if (!(Boolean) dispatch(new Object[]{arr}, -776461181, 776461183, (int) System.currentTimeMillis())) {
            byte[][] copy = new byte[arr.length][];
            for (int index = 0; (index < arr.length ? 57 : 70) != 70; index++) {
                int step = stateA + 69;
                stateB = step % 128;
                int parity2 = step % 2;
                byte[] target = copy[index] = new byte[arr[index].length];
                byte[] row = arr[index];
                System.arraycopy(row, 0, target, 0, row.length);
            }
            return copy;
        }
        byte delta = (byte) (TextUtils.indexOf("", '0', 0, 0) + 23);
        int length = (ViewConfiguration.getJumpTapTimeout() >> 16) + 20;
        Object[] holder = new Object[1];
        decodeChars(delta, "",
                length, holder);
        String message = ((String) holder[0]).intern();
        throw new NullPointerException(message);
    }

    // Returns a fresh copy of result; a null array raises NullPointerException with a built
    // message.
    public static byte[] copyOf(byte[] result) {
        int counter = stateB + 43;
        stateA = counter % 128;
        check: {
            if ((counter % 2 != 0 ? 1 : 0) != 0) {
                try {
                    int trap = 84 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (result == null) {
                    break check;
                }
            } else if (result == null) {
                break check;
            }
            byte[] copy = new byte[result.length];
            System.arraycopy(result, 0, copy, 0, result.length);
            int step = stateB + 61;
            stateA = step % 128;
            int parity = step % 2;
            return copy;
        }
        float pointLength = PointF.length(0.0F, 0.0F);
        byte delta = (byte) (14 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
        int length = (byte) KeyEvent.getModifierMetaStateMask() + 11;
        Object[] holder = new Object[1];
        decodeChars(delta, "", length, holder);
        String message = ((String) holder[0]).intern();
        throw new NullPointerException(message);
    }

    // Reads arr[0] through arr[offset - 1] as a big-endian unsigned number, so offset acts as a
    // byte count from index 0. {0x01, 0x02} with offset 2 gives 0x0102 = 258. An offset of 0 or
    // less returns 0, and more than eight bytes shift the first ones out. An offset past
    // arr.length throws ArrayIndexOutOfBoundsException, and a null arr raises
    // NullPointerException.
    public static long readLong(byte[] arr, int offset) {
        if (arr != null) {
            int counter = stateB + 121;
            stateA = counter % 128;
            int parity = counter % 2;
            long value = 0L;
            for (int index = 0; (index < offset ? 1 : 0) != 0; index++) {
                int step = stateA + 1;
                stateB = step % 128;
                int parity2 = step % 2;
                // & 0xff stops sign extension of negative bytes; without it, the byte 0xFF would
                // OR in -1 and set every higher bit.
                value = value << 8 | arr[index] & 0xff;
            }
            return value;
        }
        byte delta = (byte) (MotionEvent.axisFromString("") + 15);
        int length = 10 - (ViewConfiguration.getScrollBarSize() >> 8);
        Object[] holder = new Object[1];
        decodeChars(delta, "", length, holder);
        String message = ((String) holder[0]).intern();
        throw new NullPointerException(message);
    }

    // Writes the low length bytes of value big-endian into a new array. On the index = length - 1
    // path, taken when stateB + 121 is even, the last slot gets the lowest byte. For example, 258
    // with length 2 gives {0x01, 0x02}, which readLong(bytes, 2) turns back into 258. For a length
    // above 8 the leading bytes are 0, because >>>= shifts in zeros.
    public static byte[] writeLong(long value, int length) {
        int counter = stateB + 121;
        stateA = counter % 128;
        byte[] bytes;
        int index;
        if ((counter % 2 != 0 ? 0 : 1) != 1) {
            bytes = new byte[length];
            index = length + 101;
        } else {
            bytes = new byte[length];
            index = length - 1;
        }
        while (index >= 0) {
            int current = stateA;
            int step = current + 121;
            stateB = step % 128;
            int parity = step % 2;
            bytes[index] = (byte) (int) value;
            value >>>= 8;
            index--;
            int step2 = current + 69;
            stateB = step2 % 128;
            int parity2 = step2 % 2;
        }
        return bytes;
    }

    // Counts the right shifts needed before value becomes zero, not counting the last one, which
    // is floor(log2(value)) for positive values. 8 shifts to 4, 2, 1 and 0, so the result is 3; 1
    // and 0 both return 0. value must not be negative, because >> keeps a negative value negative
    // and the zero test is never met.
    public static int bitLength(int value) {
        int counter = stateA + 65;
        stateB = counter % 128;
        int parity = counter % 2;
        int count = 0;
        while (true) {
            value >>= 1;
            if ((value != 0 ? 65 : 57) != 65) {
                return count;
            }
            int step = stateB + 25;
            stateA = step % 128;
            int parity2 = step % 2;
            count++;
        }
    }

    // Builds a string of count * 3 + 1 chars. The first char is 122 - offset, and each later one
    // adds keyBytes[start + 5], keyBytes[start + 6] and so on to the running value. Every caller
    // here passes count 0, so the result is a single char and no key byte is read. new
    // String(bytes, 0) turns each byte into a char in 0..255.
    private static void decodeSeed(int offset, int count, short start, Object[] result) {
        int keyIndex = start + 4;
        int value = 122 - offset;
        int length = count * 3 + 1;
        byte[] key = keyBytes;
        byte[] bytes = new byte[length];
        int index = -1;
        int last = length - 1;
        if (key == null) {
            value += keyIndex;
            index = -1;
        }
        while (true) {
            keyIndex++;
            index++;
            bytes[index] = (byte) value;
            if (index == last) {
                result[0] = new String(bytes, 0);
                return;
            }
            value = key[keyIndex] + value;
        }
    }

    // Assigns keyBytes and keyOffset; called from the static initializer before the counters are
    // set.
    static void initKeyBytes() {
        keyBytes = new byte[]{};
        keyOffset = 99;
    }

    // Rethrows any Throwable without a throws clause. T is inferred as RuntimeException at each
    // call site, and the cast is erased at runtime, so the original object, checked or not, is
    // thrown unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Object stream that accepts the expected root class first and afterwards only a fixed set of class names.
     */
    static final class ValidatingObjectInputStream extends ObjectInputStream {
        /**
         * Key read by decodeKeyName; assigned by initStreamKey before the whitelist is built.
         */
        private static byte[] streamKeyBytes = null;
        private static int streamKeyOffset = 0;
        /**
         * XORed with a fixed constant and then into every long that decodeWithKey gets, before the
         * longs become chars.
         */
        private static long seedLong;
        /**
         * Seeds for decodeTable. seedB goes to the count method and, XORed with a long constant,
         * adjusts a table-read count. seedA, XORed the same way, shifts the start index. seedC is
         * passed to the first-character method.
         */
        private static int seedA;
        private static int seedC;
        /**
         * Per-character deltas that decodeTable reads backwards from cursor.tableIndex; when this
         * is null, tableShorts is read instead.
         */
        private static byte[] tableBytes;
        private static short[] tableShorts;
        private static int seedB;
        /**
         * Counter pairs written by the nested decoders and by resolveClass, using the same (sum) %
         * 128 scheme as the outer class.
         */
        private static int streamRotorA;
        private static int streamRotorB;
        private static int streamStateA;
        private static int streamStateB;
        /**
         * Class names allowed once the root class has been accepted. Filled once in the static
         * initializer from twelve runtime-built, interned strings, and only read by contains
         * afterwards; duplicates collapse.
         */
        private static final Set<String> knownClasses;
        /**
         * Per stream: false until the first descriptor has matched targetClass, then true, which
         * switches every later check to the whitelist.
         */
        private boolean headerSeen = false;
        /**
         * Root class the caller expects; its name is compared with the first descriptor's name.
         */
        private final Class targetClass;

        static {
            // initStreamKey and initTable must run before the decode calls below, because those
            // calls read streamKeyBytes, tableBytes and the seeds. Each decodeTable or
            // decodeWithKey result is added to knownClasses. The framework calls only feed the
            // argument arithmetic.
            initStreamKey();
            streamRotorA = 0;
            streamRotorB = 1;
            streamStateA = 0;
            streamStateB = 1;
            initTable();
            knownClasses = new HashSet<>();
            byte mask;
            int probe;
            int key;
            int start;
            short shift;
            int wideKey;
            Object[] holder;
            long position = ExpandableListView.getPackedPositionForGroup(0);
            mask = (byte) (99 - (position < 0L ? -1 : position == 0L ? 0 : 1));
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            probe = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) - 31;
            long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
            key = -1404110665 + (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1);
            start = View.getDefaultSize(0, 0) + 1546354160;
            long uptime = SystemClock.uptimeMillis();
            shift = (short) ((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 44);
            holder = new Object[1];
            decodeTable(mask, probe, key, start, shift, holder);
            knownClasses.add(((String) holder[0]).intern());
            wideKey = TextUtils.lastIndexOf("", '0', 0) + 17828;
            holder = new Object[1];
            decodeWithKey("",
                    wideKey, holder);
            knownClasses.add(((String) holder[0]).intern());
            wideKey = ExpandableListView.getPackedPositionGroup(0L) + 58921;
            holder = new Object[1];
            decodeWithKey("", wideKey,
                    holder);
            knownClasses.add(((String) holder[0]).intern());
            mask = (byte) (-93 - ExpandableListView.getPackedPositionGroup(0L));
            probe = ImageFormat.getBitsPerPixel(0) - 11;
            key = android.os.Process.getGidForName("") - 1404110658;
            start = 1546354176 - KeyEvent.normalizeMetaState(0);
            shift = (short) (View.MeasureSpec.getMode(0) - 103);
            holder = new Object[1];
            decodeTable(mask, probe, key, start, shift, holder);
            knownClasses.add(((String) holder[0]).intern());
            wideKey = 3359 - (ViewConfiguration.getTouchSlop() >> 8);
            holder = new Object[1];
            decodeWithKey("",
                    wideKey, holder);
            knownClasses.add(((String) holder[0]).intern());
            mask = (byte) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) - 41);
            probe = -7 - ExpandableListView.getPackedPositionGroup(0L);
            key = -1404110659 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
            start = 1546354210 - TextUtils.lastIndexOf("", '0', 0);
            shift = (short) (TextUtils.indexOf("", '0', 0) - 86);
            holder = new Object[1];
            decodeTable(mask, probe, key, start, shift, holder);
            knownClasses.add(((String) holder[0]).intern());
            mask = (byte) (75 - View.resolveSizeAndState(0, 0, 0));
            position = ExpandableListView.getPackedPositionForGroup(0);
            probe = -46 - (position < 0L ? -1 : position == 0L ? 0 : 1);
            key = ImageFormat.getBitsPerPixel(0) - 1404110678;
            float scrollFriction = ViewConfiguration.getScrollFriction();
            start = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1546354250;
            shift = (short) (Gravity.getAbsoluteGravity(0, 0) - 62);
            holder = new Object[1];
            decodeTable(mask, probe, key, start, shift, holder);
            knownClasses.add(((String) holder[0]).intern());
            wideKey = ImageFormat.getBitsPerPixel(0) + 46550;
            holder = new Object[1];
            decodeWithKey("",
                    wideKey, holder);
            knownClasses.add(((String) holder[0]).intern());
            position = ExpandableListView.getPackedPositionForChild(0, 0);
            mask = (byte) (97 - (position < 0L ? -1 : position == 0L ? 0 : 1));
            probe = -33 - (ViewConfiguration.getWindowTouchSlop() >> 8);
            key = -1404110664 - KeyEvent.normalizeMetaState(0);
            start = View.MeasureSpec.getMode(0) + 1546354252;
            position = ExpandableListView.getPackedPositionForGroup(0);
            shift = (short) ((position < 0L ? -1 : position == 0L ? 0 : 1) - 48);
            holder = new Object[1];
            decodeTable(mask, probe, key, start, shift, holder);
            knownClasses.add(((String) holder[0]).intern());
            wideKey = 1823 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            holder = new Object[1];
            decodeWithKey("", wideKey,
                    holder);
            knownClasses.add(((String) holder[0]).intern());
            wideKey = 56599 - TextUtils.getOffsetAfter("", 0);
            holder = new Object[1];
            decodeWithKey("",
                    wideKey, holder);
            knownClasses.add(((String) holder[0]).intern());
            mask = (byte) (TextUtils.lastIndexOf("", '0', 0, 0) - 112);
            probe = -4 - (KeyEvent.getMaxKeyCode() >> 16);
            key = -1404110659 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
            start = 1546354266 - KeyEvent.getDeadChar(0, 0);
            shift = (short) (Color.blue(0) + 75);
            holder = new Object[1];
            decodeTable(mask, probe, key, start, shift, holder);
            knownClasses.add(((String) holder[0]).intern());
            // Sets streamStateA from streamStateB. The decoders never write streamStateB, so it is
            // still 1 here and streamStateA becomes 16; the first resolveClass sum is 16 + 73 =
            // 89, which is odd, so its checks run.
            int counter = streamStateB + 15;
            streamStateA = counter % 128;
            int parity = counter % 2;
        }

        /**
         * Turns input into a string with one long per char. Each char goes, with a KeyCursor
         * holding key, to the method cached under -948056705, and the result is XORed with
         * seedLong ^ 0x34278295192ff578L. A second pass narrows the stored longs to chars. Both
         * passes move cursor.charIndex only through the method cached under -1317872680, which
         * gets the cursor twice. Empty input yields an empty string. The work runs when
         * streamRotorA + 59 is odd.
         */
        private static void decodeWithKey(String input, int key, Object[] result) {
            try {
                int counter = streamRotorA + 59;
                streamRotorB = counter % 128;
                if (counter % 2 != 0) {
                    char[] chars = (char[]) (input != null ? input.toCharArray() : input);
                    KeyCursor cursor = new KeyCursor();
                    cursor.key = key;
                    int length = chars.length;
                    long[] values = new long[length];
                    cursor.charIndex = 0;
                    Throwable failure;
                    while (true) {
                        int index = cursor.charIndex;
                        if (index >= chars.length) {
                            char[] output = new char[length];
                            cursor.charIndex = 0;
                            int step = streamRotorA + 79;
                            streamRotorB = step % 128;
                            int parity = step % 2;
                            while (true) {
                                int position = cursor.charIndex;
                                // The second pass starts again from charIndex 0 and finishes once
                                // charIndex reaches the input length.
                                if ((position < chars.length ? 56 : 87) != 56) {
                                    result[0] = new String(output);
                                    return;
                                }
                                int step2 = streamRotorA + 79;
                                streamRotorB = step2 % 128;
                                int parity2 = step2 % 2;
                                // The cast keeps only the low 16 bits of each long.
                                output[position] = (char) (int) values[position];
                                try {
                                    Object[] callArgs = new Object[2];
                                    callArgs[1] = cursor;
                                    callArgs[0] = cursor;
                                    Map methods = ReflectCache.methods;
                                    Object method = methods.get(-1317872680);
                                    if (method == null) {
                                        Class type = (Class) ReflectCache.loadClass(46
                                                - (android.os.Process.myPid() >> 22),
                                                (char) (TextUtils.indexOf("", "", 0, 0) + 43184),
                                                (ViewConfiguration.getPressedStateDuration() >> 16) + 1106);
                                        byte zero = (byte) 0;
                                        Object[] nameHolder = new Object[1];
                                        decodeKeyName((byte) 7, zero, (byte) zero, nameHolder);
                                        method = type.getMethod((String) nameHolder[0], Object.class, Object.class);
                                        methods.put(-1317872680, method);
                                    }
                                    ((Method) method).invoke(null, callArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break;
                                }
                            }
                            break;
                        }
                        char ch = chars[index];
                        Map methods;
                        long longValue;
                        try {
                            Object[] callArgs = new Object[3];
                            callArgs[2] = cursor;
                            callArgs[1] = cursor;
                            callArgs[0] = (int) ch;
                            methods = ReflectCache.methods;
                            Object method = methods.get(-948056705);
                            if (method == null) {
                                float pointLength = PointF.length(0.0F, 0.0F);
                                Class type = (Class) ReflectCache.loadClass(69
                                        - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                        (char) ((byte) KeyEvent.getModifierMetaStateMask() + 32227),
                                        TextUtils.lastIndexOf("", '0', 0, 0) + 935);
                                byte zero = (byte) 0;
                                Object[] nameHolder = new Object[1];
                                decodeKeyName((byte) 8, zero, (byte) zero, nameHolder);
                                method = type.getMethod((String) nameHolder[0], int.class, Object.class, Object.class);
                                methods.put(-948056705, method);
                            }
                            longValue = (Long) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                        // seedLong ^ 0x34278295192ff578L is the same for every char, so each
                        // stored long is the method result XORed with one fixed value.
                        values[index] = longValue ^ (seedLong ^ 0x34278295192ff578L);
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = cursor;
                            callArgs[0] = cursor;
                            Object method = methods.get(-1317872680);
                            if (method == null) {
                                long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                int first = (childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1) + 47;
                                char second = (char) (43183 - TextUtils.lastIndexOf("", '0'));
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class type = (Class) ReflectCache.loadClass(first, second,
                                        (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1105);
                                byte zero = (byte) 0;
                                Object[] nameHolder = new Object[1];
                                decodeKeyName((byte) 7, zero, (byte) zero, nameHolder);
                                method = type.getMethod((String) nameHolder[0], Object.class, Object.class);
                                methods.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                        }
                        break;
                    }
                    // On a reflective failure the cause, if any, is thrown through
                    // rethrowUnchecked, as in the outer decoders.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            } catch (Throwable thrown) {
                throw rethrowUnchecked(thrown);
            }
        }

        /**
         * Builds a string of count chars, each one the previous char plus a transformed table
         * entry. count comes from the method cached under 1450409688, called with probe and seedB;
         * when that returns -1 and the rotor parity sets lookup, count is read from the table
         * instead. The first char comes from the method cached under 1865008631. The remaining
         * chars come from tableBytes, or tableShorts when tableBytes is null, read backwards.
         */
        private static void decodeTable(byte mask, int probe, int key, int start, short shift, Object[] result) {
            try {
                TableCursor cursor = new TableCursor();
                StringBuilder builder = new StringBuilder();
                int seed = seedB;
                Throwable failure;
                decode: {
                    int count;
                    int known;
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = seed;
                        callArgs[0] = probe;
                        Map methods = ReflectCache.methods;
                        Object method = methods.get(1450409688);
                        if (method == null) {
                            int first = TextUtils.getTrimmedLength("") + 67;
                            long cpuTime = android.os.Process.getElapsedCpuTime();
                            Class type = (Class) ReflectCache.loadClass(first,
                                    (char) ((cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 38943),
                                    (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 829);
                            byte three = (byte) 3;
                            byte zero = (byte) (three - 3);
                            Object[] nameHolder = new Object[1];
                            decodeKeyName(three, zero, (byte) zero, nameHolder);
                            String name = (String) nameHolder[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = type.getMethod(name, parameterTypes);
                            methods.put(1450409688, method);
                        }
                        count = (Integer) ((Method) method).invoke(null, callArgs);
                        // -1 marks an unknown count. Any other value is used as it is, and a value
                        // of 0 or below produces an empty string.
                        known = count == -1 ? 0 : 1;
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    int lookup;
                    if (known != 0) {
                        lookup = 0;
                    } else {
                        int step = streamRotorB + 29;
                        int stepMod = step % 128;
                        streamRotorA = stepMod;
                        if (step % 2 != 0) {
                            lookup = 0;
                        } else {
                            lookup = 1;
                        }
                        stepMod += 125;
                        streamRotorB = stepMod % 128;
                        int parity = stepMod % 2;
                    }
                    if ((lookup != 0 ? 1 : 0) != 0) {
                        int step = streamRotorB + 69;
                        streamRotorA = step % 128;
                        if (step % 2 != 0) {
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // The transformed copy only decides whether a byte table exists; the count
                        // itself is read from the original tableBytes at the index returned for
                        // start and seedA.
                        byte[] table = tableBytes;
                        if (table != null) {
                            int length = table.length;
                            byte[] decoded = new byte[length];
                            for (int index = 0; (index < length ? 0 : 1) != 1; index++) {
                                byte entry = table[index];
                                byte byteValue;
                                try {
                                    Object[] callArgs = {(int) entry};
                                    Map methods = ReflectCache.methods;
                                    Object method = methods.get(41066018);
                                    if (method == null) {
                                        Class type = (Class) ReflectCache.loadClass(Color.blue(0) + 27,
                                                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 52539),
                                                2165 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                        byte zero = (byte) 0;
                                        byte zeroCopy = (byte) zero;
                                        Object[] nameHolder = new Object[1];
                                        decodeKeyName(zero, zeroCopy, (byte) zeroCopy, nameHolder);
                                        method = type.getMethod((String) nameHolder[0], int.class);
                                        methods.put(41066018, method);
                                    }
                                    byteValue = (Byte) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                decoded[index] = byteValue;
                            }
                            table = decoded;
                        }
                        if (table != null) {
                            byte[] original = tableBytes;
                            int seedValue = seedA;
                            int tableIndex;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = seedValue;
                                callArgs[0] = start;
                                Map methods = ReflectCache.methods;
                                Object method = methods.get(1450409688);
                                if (method == null) {
                                    Class type = (Class) ReflectCache.loadClass(67 - Color.red(0),
                                            (char) (38944 - TextUtils.getCapsMode("", 0, 0)),
                                            828 - TextUtils.indexOf("", '0'));
                                    byte three = (byte) 3;
                                    byte zero = (byte) (three - 3);
                                    Object[] nameHolder = new Object[1];
                                    decodeKeyName(three, zero, (byte) zero, nameHolder);
                                    String name = (String) nameHolder[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(name, parameterTypes);
                                    methods.put(1450409688, method);
                                }
                                tableIndex = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            count = (byte) ((byte) (int) (original[tableIndex] ^ 0xf0a445a3044a0a79L)
                                    + (int) (seedB ^ 0xf0a445a3044a0a79L));
                        } else {
                            count = (short) ((short) (int) (tableShorts[start
                                    + (int) (seedA ^ 0xf0a445a3044a0a79L)]
                                    ^ 0xf0a445a3044a0a79L) + (int) (seedB ^ 0xf0a445a3044a0a79L));
                        }
                    }
                    // The start index combines start, count, seedA and lookup. With start 100,
                    // count 4, a seed term of 0 and lookup 0 it is 102, and if the first-character
                    // method leaves it there, the remaining three chars read entries 102, 101 and
                    // 100.
                    if (count > 0) {
                        cursor.tableIndex = start + count - 2
                                + (int) (seedA ^ 0xf0a445a3044a0a79L) + (lookup != 0 ? 1 : 0);
                        int seedValue = seedC;
                        Object appended;
                        try {
                            Object[] callArgs = new Object[4];
                            callArgs[3] = builder;
                            callArgs[2] = seedValue;
                            callArgs[1] = key;
                            callArgs[0] = cursor;
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(1865008631);
                            if (method == null) {
                                Class type = (Class) ReflectCache.loadClass(41
                                        - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                        (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 182);
                                Class[] parameterTypes = new Class[4];
                                parameterTypes[0] = Object.class;
                                parameterTypes[2] = parameterTypes[1] = int.class;
                                parameterTypes[3] = Object.class;
                                method = type.getMethod("", parameterTypes);
                                methods.put(1865008631, method);
                            }
                            appended = ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        ((StringBuilder) appended).append(cursor.current);
                        // previous holds the last char appended, which is the base for the next
                        // delta.
                        cursor.previous = cursor.current;
                        byte[] table = tableBytes;
                        if (table != null) {
                            int length = table.length;
                            byte[] decoded = new byte[length];
                            for (int index = 0; index < length; index++) {
                                decoded[index] = (byte) (int) (table[index] ^ 0xf0a445a3044a0a79L);
                            }
                            table = decoded;
                        }
                        // useBytes is 1 whenever tableBytes is non-null; the loop then reads
                        // bytes, otherwise shorts.
                        int useBytes;
                        if (table != null) {
                            useBytes = 1;
                        } else {
                            useBytes = 0;
                        }
                        // Chars 2 through count: each is previous + ((entry + shift) ^ mask). The
                        // entry is XORed with the long constant first, and the sum is narrowed to
                        // a byte or a short. With previous 'a' (97), entry 3, shift 2 and mask 0,
                        // the next char is 'f' (102). A byte sum of 130 narrows to -126, so a step
                        // can also go down.
                        cursor.count = 1;
                        while (cursor.count < count) {
                            int step = streamRotorB + 1;
                            streamRotorA = step % 128;
                            byte entryByte;
                            short entryShort;
                            if (step % 2 != 0) {
                                int flag;
                                try {
                                    int trap = 17 / 0;
                                    flag = useBytes != 0 ? 1 : 0;
                                } catch (Throwable e) {
                                    throw e;
                                }
                                if (flag != 1) {
                                    entryShort = (short) (int) (tableShorts[cursor.tableIndex--]
                                            ^ 0xf0a445a3044a0a79L);
                                    cursor.current = (char) (cursor.previous
                                            + ((short) (entryShort + shift) ^ mask));
                                } else {
                                    entryByte = (byte) (int) (tableBytes[cursor.tableIndex--]
                                            ^ 0xf0a445a3044a0a79L);
                                    cursor.current = (char) (cursor.previous
                                            + ((byte) (entryByte + shift) ^ mask));
                                }
                            } else if (useBytes == 0) {
                                entryShort = (short) (int) (tableShorts[cursor.tableIndex--]
                                        ^ 0xf0a445a3044a0a79L);
                                cursor.current = (char) (cursor.previous + ((short) (entryShort + shift) ^ mask));
                            } else {
                                entryByte = (byte) (int) (tableBytes[cursor.tableIndex--] ^ 0xf0a445a3044a0a79L);
                                cursor.current = (char) (cursor.previous + ((byte) (entryByte + shift) ^ mask));
                            }
                            builder.append(cursor.current);
                            cursor.previous = cursor.current;
                            cursor.count++;
                        }
                    }
                    // Also reached with a count of 0 or less, giving an empty string.
                    result[0] = builder.toString();
                    return;
                }
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            } catch (Throwable thrown) {
                throw rethrowUnchecked(thrown);
            }
        }

        /**
         * Seeds and byte table used by decodeTable and decodeWithKey; tableShorts is not assigned
         * here.
         */
        static void initTable() {
            seedA = -1482782632;
            seedB = 71961161;
            seedC = 1476070859;
            tableBytes = new byte[]{};
            seedLong = 8214922935529178123L;
        }

        /**
         * Overrides class resolution to enforce a whitelist.
         */
        @Override
        protected final Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Runs for each class descriptor the stream reads, provided streamStateA + 73 is odd.
            // The first descriptor must carry exactly targetClass's name, otherwise
            // InvalidClassException is thrown with that name. After that, headerSeen is set and
            // every later name must be in knownClasses. Only names that pass reach
            // super.resolveClass; others are refused without that call.
            int counter = streamStateA + 73;
            streamStateB = counter % 128;
            if (counter % 2 != 0) {
                if (!headerSeen) {
                    if (!desc.getName().equals(targetClass.getName())) {
                        byte mask = (byte) (20 - TextUtils.indexOf("", "", 0, 0));
                        int probe = -30 - TextUtils.getTrimmedLength("");
                        int key = -1404110654 - ImageFormat.getBitsPerPixel(0);
                        int start = 1546354143 - TextUtils.indexOf("", "", 0, 0);
                        short shift = (short) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 70);
                        Object[] holder = new Object[1];
                        decodeTable(mask, probe, key, start, shift, holder);
                        String message = ((String) holder[0]).intern();
                        String name = desc.getName();
                        throw new InvalidClassException(message, name);
                    }
                    // Set only after a match, so a stream whose first class is wrong fails before
                    // this method resolves any class.
                    headerSeen = true;
                    int step = streamStateB + 41;
                    streamStateA = step % 128;
                    int parity = step % 2;
                } else if (!knownClasses.contains(desc.getName())) {
                    long realtime = SystemClock.elapsedRealtime();
                    byte mask = (byte) ((realtime < 0L ? -1 : realtime == 0L ? 0 : 1) + 19);
                    int probe = (byte) KeyEvent.getModifierMetaStateMask() - 29;
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    int key = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) - 1404110654;
                    int start = (ViewConfiguration.getTapTimeout() >> 16) + 1546354143;
                    short shift = (short) (TextUtils.getTrimmedLength("") + 70);
                    Object[] holder = new Object[1];
                    decodeTable(mask, probe, key, start, shift, holder);
                    String message = ((String) holder[0]).intern();
                    String name = desc.getName();
                    throw new InvalidClassException(message, name);
                }
                return super.resolveClass(desc);
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        /**
         * super(in) reads and checks the serialization stream header immediately, so malformed
         * data fails here with StreamCorruptedException before readObject is called. headerSeen
         * starts false for each new stream.
         */
        ValidatingObjectInputStream(Class expectedType, InputStream in) throws IOException {
            super(in);
            this.targetClass = expectedType;
        }

        /**
         * Builds a string of 1 - count * 4 chars. The first char is 105 - offset, and each later
         * one adds streamKeyBytes entries starting at index 4 - start * 3. Every caller passes
         * count 0, so the result is a single char and no key byte is read. A positive count would
         * make the length negative.
         */
        private static void decodeKeyName(byte offset, int count, short start, Object[] result) {
            byte[] key = streamKeyBytes;
            int length = 1 - count * 4;
            int keyIndex = 3 - start * 3;
            int value = 105 - offset;
            byte[] bytes = new byte[length];
            int index;
            if (key == null) {
                value = length + keyIndex;
                index = 0;
            } else {
                index = 0;
            }
            while (true) {
                int next = index + 1;
                keyIndex++;
                bytes[index] = (byte) value;
                if (next == length) {
                    result[0] = new String(bytes, 0);
                    return;
                }
                value += key[keyIndex];
                index = next;
            }
        }

        /**
         * Assigns streamKeyBytes and streamKeyOffset; runs first in the nested class's static
         * initializer.
         */
        static void initStreamKey() {
            streamKeyBytes = new byte[]{};
            streamKeyOffset = 53;
        }

        /**
         * The same generic rethrow as sneakyThrow, used by the nested class's decoders.
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Provides elliptic-curve helpers: batch inversion of an element array through prefix products,
 * double-and-add scalar multiplication, importing a point into a matching curve, and checks on a
 * curve field's dimension. It also has a string decoder whose output becomes an exception message.
 * Static counters stateA/stateB and cursorA/cursorB are rewritten modulo 128 on each call, and
 * their parity picks branches, some of which throw, so outcomes depend on the order of earlier
 * calls. decodeString resolves methods by reflection, caches them in ClassResolver.methodCache by
 * integer key, and gets their names from decodeName.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class EcStringCodec {
    /**
     * Filled by initStatics and read only by decodeName, as the source of the increments added to
     * each output byte.
     */
    private static byte[] stringBytes = null;
    private static final int seed;

    /**
     * Counters stepped by decodeString, each kept in 0..127 by the % 128 applied on every write.
     */
    private static int stateA;
    private static int stateB;
    static {
        // Static initializers run in text order, so the null assignment on stringBytes runs first
        // and the array set here is the one that stays.
        initStatics();
        seed = 216;
        stateA = 0;
        stateB = 1;
        cursorA = 0;
        cursorB = 1;
        keyChar = '\u59cd';
        // Characters that decodeString passes through a reflectively resolved method, then reads
        // as a grid width characters wide.
        table = new char[]{};
    }

    /**
     * These fields have no initializers of their own, so the values given in the static block
     * above are not overwritten.
     */
    private static int cursorA;
    private static int cursorB;

    private static char[] table;
    private static char keyChar;

    /**
     * The three int parameters are ignored; args go straight to rotateChain, laid out as
     * applyChain builds them.
     */
    public static Object dispatch(Object[] args, int p1, int p2, int p3) {
        return rotateChain(args);
    }

    // Decodes an obfuscated string with a digraph table whose characters are mapped by reflectively resolved methods.
    private static void decodeString(final byte key, final String s, final int len, final Object[] out) {
        try {
            // With the initial stateB of 1, step is 50, stateA becomes 50 and the even result lets
            // decoding go on; anything thrown in this try reaches the catch below.
            int counter = stateB;
            int step = counter + 49;
            stateA = step % 128;
            if (step % 2 != 0) {
                throw new NullPointerException();
            }
            char[] data;
            // A null s leaves data null, so callers must pass a string with at least len
            // characters whenever len is above zero.
            if (s != null) {
                int check = counter + 3;
                stateA = check % 128;
                if (check % 2 != 0) {
                    s.toCharArray();
                    throw new NullPointerException();
                }
                data = s.toCharArray();
            } else {
                data = null;
            }
            // Carries the current pair index and characters, and the row and column fields read
            // after each reflective lookup.
            DecoderState pair = new DecoderState();
            // The local copy shadows the field and is replaced by the mapped array, so the static
            // table itself stays unchanged.
            char[] table = EcStringCodec.table;
            if (table != null) {
                int tableStep = stateB + 31;
                stateA = tableStep % 128;
                int length = table.length;
                char[] mapped = new char[length];
                int i = 0;
                while (i < length) {
                    int loopStep = stateB + 121;
                    stateA = loopStep % 128;
                    if (loopStep % 2 == 0) {
                        Object[] charArgs = {(int) table[i]};
                        Map charCache = ClassResolver.methodCache;
                        // The resolved method is cached under this key, so ClassResolver and
                        // decodeName are consulted only on the first miss; the key lookup further
                        // down reuses the same entry.
                        Object charMethod = charCache.get(-2089971396);
                        if (charMethod == null) {
                            Class resolved = (Class) ClassResolver.resolveClass((ViewConfiguration.getScrollDefaultDelay()
                                    >> 16) + 38, (char) (58892 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                                    (ViewConfiguration.getLongPressTimeout() >> 16) + 2037);
                            Object[] nameOut = new Object[1];
                            decodeName(0, (byte) 0, 0, nameOut);
                            charMethod = resolved.getMethod((String) nameOut[0], int.class);
                            charCache.put(-2089971396, charMethod);
                        }
                        mapped[i] = (Character) ((Method) charMethod).invoke(null, charArgs);
                        i++;
                        continue;
                    }
                    Object[] charArgs = {(int) table[i]};
                    Map charCache = ClassResolver.methodCache;
                    Object charMethod = charCache.get(-2089971396);
                    if (charMethod == null) {
                        Class resolved = (Class) ClassResolver.resolveClass((ViewConfiguration.getKeyRepeatDelay()
                                >> 16) + 38, (char) (TextUtils.indexOf("", "", 0, 0) + 58892),
                                KeyEvent.getDeadChar(0, 0) + 2037);
                        Object[] nameOut = new Object[1];
                        decodeName(0, (byte) 0, 0, nameOut);
                        charMethod = resolved.getMethod((String) nameOut[0], int.class);
                        charCache.put(-2089971396, charMethod);
                    }
                    mapped[i] = (Character) ((Method) charMethod).invoke(null, charArgs);
                    i /= 0;
                }
                table = mapped;
            }
            // keyChar goes through the same cached method, and the result is the width: the row
            // length used to turn row and column into a table index.
            Object[] keyArgs = {(int) EcStringCodec.keyChar};
            Map keyCache = ClassResolver.methodCache;
            Object keyMethod = keyCache.get(-2089971396);
            if (keyMethod == null) {
                Class resolved = (Class) ClassResolver.resolveClass(37
                        - TextUtils.indexOf("", '0', 0, 0),
                        (char) (58892 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2037);
                Object[] nameOut = new Object[1];
                decodeName(0, (byte) 0, 0, nameOut);
                keyMethod = resolved.getMethod((String) nameOut[0], int.class);
                keyCache.put(-2089971396, keyMethod);
            }
            char width = (Character) ((Method) keyMethod).invoke(null, keyArgs);

            char[] chars = new char[len];
            int pairedLen;
            // An odd len leaves one trailing character that has no partner; it is decoded by
            // subtracting key alone. With len 5, pairedLen is 4 and chars[4] = data[4] - key.
            if (len % 2 != 0) {
                pairedLen = len - 1;
                chars[pairedLen] = (char) (data[pairedLen] - key);
            } else {
                pairedLen = len;
            }
            if (pairedLen > 1) {
                int startStep = stateB + 53;
                stateA = startStep % 128;
                // The parity of stateB + 53 decides whether pairs start at index 0 or index 1.
                if (startStep % 2 != 0) {
                    pair.index = 1;
                } else {
                    pair.index = 0;
                }
                while (pair.index < pairedLen) {
                    int index = pair.index;
                    char first = data[index];
                    pair.first = first;
                    char second = data[index + 1];
                    pair.second = second;
                    // A pair of equal characters skips the table and each is decoded by
                    // subtracting key.
                    if (first == second) {
                        chars[index] = (char) (first - key);
                        chars[index + 1] = (char) (second - key);
                    } else {
                        Object[] lookupArgs = {pair, pair, (int) width, pair, pair, (int) width, pair, pair,
                                (int) width, pair, pair, (int) width, pair};
                        Map cache = ClassResolver.methodCache;
                        Object lookup = cache.get(-2029485309);
                        if (lookup == null) {
                            Class resolved = (Class) ClassResolver.resolveClass(47
                                    - TextUtils.indexOf("", '0', 0, 0),
                                    (char) (android.os.Process.getGidForName("") + 1),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 2728);
                            Object[] nameOut = new Object[1];
                            decodeName(0, (byte) 0, 1, nameOut);
                            lookup = resolved.getMethod((String) nameOut[0], new Class[]{Object.class, Object.class,
                                    int.class, Object.class, Object.class, int.class, Object.class, Object.class,
                                    int.class, Object.class, Object.class, int.class, Object.class});
                            cache.put(-2029485309, lookup);
                        }
                        // The returned value is compared with pair.secondColumn below, and the row
                        // and column fields are read from pair after this call.
                        int column = (Integer) ((Method) lookup).invoke(null, lookupArgs);
                        int col2 = pair.secondColumn;
                        if (column == col2) {
                            Object[] columnArgs = {pair, pair, (int) width, (int) width, pair, pair, (int) width,
                                    (int) width, pair, (int) width, pair};
                            Object columnLookup = cache.get(1124461150);
                            if (columnLookup == null) {
                                int classId = TextUtils.indexOf("", '0', 0) + 54;
                                long elapsed = SystemClock.elapsedRealtimeNanos();
                                long packed = ExpandableListView.getPackedPositionForGroup(0);
                                Class resolved = (Class) ClassResolver.resolveClass(classId,
                                        (char) (1 - Long.signum(elapsed)),
                                        1053 - Long.signum(packed));
                                Object[] nameOut = new Object[1];
                                decodeName(0, (byte) 0, 2, nameOut);
                                columnLookup = resolved.getMethod((String) nameOut[0], new Class[]{Object.class,
                                        Object.class, int.class, int.class, Object.class, Object.class, int.class,
                                        int.class, Object.class, int.class, Object.class});
                                cache.put(1124461150, columnLookup);
                            }
                            int upper = (Integer) ((Method) columnLookup).invoke(null, columnArgs);
                            // Same-column case: the second character comes from row * width +
                            // column, so with width 5, row 2 and column 3 the index is 13.
                            int lower = pair.secondRow * width + pair.secondColumn;
                            int target = pair.index;
                            chars[target] = table[upper];
                            chars[target + 1] = table[lower];
                        } else {
                            int row1 = pair.firstRow;
                            int row2 = pair.secondRow;
                            if (row1 != row2) {
                                // Different rows swap columns: the first output keeps row1 and
                                // takes col2, the second keeps row2 and takes firstColumn. With
                                // width 5, row1 1, col2 4, row2 3 and firstColumn 0, the indices
                                // are 9 and 15.
                                int lower = row2 * width + pair.firstColumn;
                                int target = pair.index;
                                chars[target] = table[row1 * width + col2];
                                chars[target + 1] = table[lower];
                            } else {
                                // Same row: each column moves one to the left and wraps, since (c
                                // + width - 1) % width turns column 0 with width 5 into 4. The
                                // shifted values are also stored back into pair.
                                int shiftedCol1 = pair.firstColumn = (pair.firstColumn + width - 1) % width;
                                int shiftedCol2 = pair.secondColumn = (col2 + width - 1) % width;
                                int target = pair.index;
                                chars[target] = table[row1 * width + shiftedCol1];
                                chars[target + 1] = table[row2 * width + shiftedCol2];
                            }
                        }
                    }
                    // Each pass consumes two characters, so starting from index 0 only even
                    // indices below pairedLen are visited.
                    pair.index += 2;
                }
            }
            for (int i = 0; i < len; i++) {
                int xorStep = stateA + 75;
                stateB = xorStep % 128;
                // The XOR is applied to every output character, including those from the
                // equal-pair and trailing paths.
                chars[i] ^= 0x359a;
            }
            out[0] = new String(chars);
        } catch (Throwable e) {
            // Method.invoke wraps a target's exception, so the cause is rethrown when present and
            // otherwise the exception itself; sneakyThrow lets checked types escape unchecked.
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
        }
    }

    // Inverts all elements in place with a single call to invert(), using prefix products.
    private static Object rotateChain(final Object[] args) {
        // args holds the element array at 0 and the count at 1; num must be between 1 and
        // values.length, since products[0] is always written.
        AsnPublicKey[] values = (AsnPublicKey[]) args[0];

        int num = ((Number) args[1]).intValue();
        AsnPublicKey g2 = (AsnPublicKey) args[2];

        int step = cursorB + 59;
        cursorA = step % 128;
        AsnPublicKey[] products = new AsnPublicKey[num];
        products[0] = values[0];

        int i;
        i = 0;
        while ((++i < num)) {
            int loopStep = cursorB + 23;
            cursorA = loopStep % 128;
            products[i] = products[i - 1].multiply(values[i]);
        }

        // The first loop leaves i equal to num, so i is now the last index and products[i] is the
        // product of every element.
        i--;
        AsnPublicKey inverse = products[i].invert();
        // Trace for a, b, c with commuting multiply: inverse starts as (abc)^-1; at i=2 values[2]
        // = ab(abc)^-1 = c^-1 and inverse becomes (ab)^-1; at i=1 values[1] = b^-1 and inverse
        // becomes a^-1.
        while ((i > 0)) {
            int previous = i - 1;
            AsnPublicKey current = values[i];
            values[i] = products[previous].multiply(inverse);
            inverse = inverse.multiply(current);
            i = previous;
        }

        values[0] = inverse;
        int endStep = cursorB + 85;
        cursorA = endStep % 128;
        // Whether the call returns null or throws depends only on the parity of cursorB + 85.
        if (endStep % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return null;
    }

    /**
     * Packs the arguments into the array layout rotateChain reads; the trailing ints passed to
     * dispatch have no effect.
     */
    public static void applyChain(AsnPublicKey[] values, int next, AsnPublicKey scale) {
        dispatch(new Object[]{values, Integer.valueOf(next), scale}, 1419185877, -1419185877, next);
    }

    // Double-and-add multiplication by k.
    public static KeyPair2 multiply(KeyPair2 p, final BigInteger k) {
        BigInteger magnitude = k.abs();
        // Holds the running sum, starting at the curve identity, so k = 0 (bit length 0) returns
        // the identity.
        KeyPair2 zero = p.getCurve().getIdentity();
        int bitLength = magnitude.bitLength();
        if (bitLength > 0) {
            int i = 1;
            if (magnitude.testBit(0)) {
                int step = cursorB + 103;
                cursorA = step % 128;
                zero = p;
            }

            // Each pass doubles p and adds it when bit i of |k| is set. For k = 6 (binary 110):
            // bit 0 is clear, i=1 gives 2P, i=2 adds 4P, giving 6P.
            while (i < bitLength) {
                int step = cursorA + 101;
                cursorB = step % 128;
                if (step % 2 == 0) {
                    p.twice();
                    magnitude.testBit(i);
                    throw new NullPointerException();
                }
                p = p.twice();
                if (magnitude.testBit(i)) {
                    zero = zero.add(p);
                }
                i++;
            }
        }

        // A negative k reuses the sum for |k| and negates it once at the end.
        if (k.signum() >= 0) {
            return zero;
        }
        KeyPair2 negated = zero.negate();
        int step = cursorB + 75;
        cursorA = step % 128;
        return negated;
    }

    public static KeyPair2 combine(final Context2 curve, final KeyPair2 kp) {
        int step = cursorB + 123;
        cursorA = step % 128;
        // Only a point whose curve matches is imported; any other point ends in an
        // IllegalArgumentException.
        if (curve.matches(kp.getCurve())) {
            KeyPair2 imported = curve.importPoint(kp);
            int next = cursorB + 49;
            cursorA = next % 128;
            if (next % 2 == 0) {
                return imported;
            }
            throw new ArithmeticException("/ by zero");
        }

        // The key byte and length for the message are computed from platform calls and passed to
        // decodeString with an empty string.
        byte b = (byte) (65 - (ViewConfiguration.getTapTimeout() >> 16));
        int len = TextUtils.indexOf("", '0', 0, 0) + 32;

        Object[] out = new Object[1];
        decodeString(b, "", len, out);
        String s = ((String) out[0]).intern();
        throw new IllegalArgumentException(s);
    }

    private static boolean isUnit(final CurveParams3 field) {
        int step = cursorA + 79;
        cursorB = step % 128;
        boolean evenStep = step % 2 == 0;
        int dimension = field.dimension();
        // The step's parity decides whether dimension is compared with 0 or 1. With cursorA at 0,
        // step is 79, which is odd, so the comparison is dimension == 1.
        if (evenStep ? dimension == 0 : dimension == 1) {
            int next = cursorB + 27;
            cursorA = next % 128;
            return next % 2 == 0;
        }

        // A dimension that fails the comparison returns false on an even next and throws
        // otherwise.
        int next = cursorB + 3;
        cursorA = next % 128;
        if (next % 2 == 0) {
            return false;
        }
        throw new NullPointerException();
    }

    public static boolean isValid(final Context2 curve) {
        int step = cursorA + 57;
        cursorB = step % 128;
        boolean evenStep = step % 2 == 0;
        // isUnit runs and updates the counters before the parity check decides between returning
        // its result and throwing.
        boolean result = EcStringCodec.isUnit(curve.getField());
        if (evenStep) {
            throw new ArithmeticException("/ by zero");
        }
        return result;
    }

    private static boolean isSpecial(final CurveParams3 field) {
        // True only when all three hold: dimension above 1, value equal to StateCodes.STATE_2, and
        // field a CompoundValue.
        if (field.dimension() > 1) {
            int step = cursorA + 95;
            cursorB = step % 128;
            if (field.value().equals(StateCodes.STATE_2)) {
                int next = cursorA + 79;
                int remainder = next % 128;
                cursorB = remainder;
                if (field instanceof CompoundValue) {
                    remainder += 11;
                    cursorA = remainder % 128;
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkSpecial(final Context2 curve) {
        int step = cursorA + 103;
        cursorB = step % 128;
        // Delegates to isSpecial on the curve's field; the result is returned only when cursorB +
        // 61 is even.
        boolean result = EcStringCodec.isSpecial(curve.getField());
        int next = cursorB + 61;
        cursorA = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        throw new NullPointerException();
    }

    // Builds a method name from stringBytes for the reflective lookups in decodeString.
    private static void decodeName(int offset, byte lengthSeed, int start, Object[] out) {
        // value starts at 116 - 2 * start, and length is 1 - 4 * lengthSeed.
        int value = 116 - start * 2;
        byte[] source = stringBytes;
        int pos = 3 - offset * 3;
        int length = 1 - lengthSeed * 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int index = 0;
        // With no source, value is recomputed from pos and last before the first byte is written.
        if (source == null) {
            value = pos + last;
        }
        // With lengthSeed 0, as in every call shown, the name is one byte long: it is written
        // before any read of source, and the loop returns on its first pass.
        while (true) {
            result[index] = (byte) value;
            pos++;
            if (index == last) {
                // The constructor with high byte 0 maps each byte to a char between 0 and 255.
                out[0] = new String(result, 0);
                return;
            }
            index++;
            value += source[pos];
        }
    }

    static void initStatics() {
        stringBytes = new byte[]{};
    }

    /**
     * Casting to the inferred type T lets a checked Throwable be thrown without a throws clause.
     * It never returns; the RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

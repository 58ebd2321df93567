/*
 * Holds two BigInteger key pairs together with a modulus, an exponent and a round count. The
 * constructor checks each pair with checkKeys before storing anything. checkKeys builds its error
 * message from strings produced by decodeString. decodeString runs each pair of input characters
 * through sixteen rounds of methods looked up by reflection and cached in ReflectCache.cache. It
 * obtains one method name from decodeTableString, which builds strings from the static table. Both
 * decoders read and write static counters, so the order of calls affects their results.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class CipherKeys3 {

    /**
     * keyA and keyB come from keys1, keyC and keyD from keys2. Each field stores an element rather
     * than the array, so later writes to the caller's arrays do not reach this object.
     */
    private final BigInteger keyA;
    private final BigInteger keyB;
    private final BigInteger keyC;
    private final BigInteger keyD;
    private final BigInteger modulus;
    private final BigInteger exponent;
    private final int rounds;

    // state of the string decoder
    private static byte[] table;
    private static int seed;
    private static int stateA;
    private static int stateB;
    private static int counterA;
    /**
     * counterB starts odd and is written only by the static block and checkKeys, where it stays
     * odd. This makes the parity test in checkKeys always even.
     */
    private static int counterB;

    // round keys used by the string decoder
    private static char charA = 0x678F;
    /**
     * charA and charD are passed as round keys unchanged. charB and charC are first XORed with a
     * long constant, and only the low 16 bits of that result are kept.
     */
    private static char charB = 0x45E2;
    private static char charC = 0xF76C;
    private static char charD = 0x2BE5;

    static {
        // init runs first, so table and seed are set before the counters are reset.
        init();
        stateA = 0;
        stateB = 1;
        counterA = 0;
        counterB = 1;
    }

    static void init() {
        table = new byte[]{};
        seed = 97;
    }

    public CipherKeys3(BigInteger[] keys1, BigInteger[] keys2,
                      BigInteger mod, BigInteger exp, int r) {
        Object[] firstHolder = new Object[1];
        decodeString("", 1 - MotionEvent.axisFromString(""), firstHolder);
        // keys1 is checked before keys2. The fields are assigned only after both checks return, so
        // a rejected pair throws before any key is stored.
        checkKeys(keys1, ((String) firstHolder[0]).intern());
        long elapsed = SystemClock.elapsedRealtime();
        Object[] secondHolder = new Object[1];
        decodeString("", (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1) + 1, secondHolder);
        checkKeys(keys2, ((String) secondHolder[0]).intern());
        keyA = keys1[0];
        keyB = keys1[1];
        keyC = keys2[0];
        keyD = keys2[1];
        modulus = mod;
        exponent = exp;
        rounds = r;
    }

    private static void checkKeys(BigInteger[] k, String err) {
        int counter = counterB;
        int step = counter + 115;
        counterA = step % 128;
        if (k != null) {
            counter += 115;
            int next = counter % 128;
            counterA = next;
            // With counterB at 1, counter becomes 116, which is even, so exactly two elements are
            // required. On success counterB becomes (116 + 27) % 128 = 15. An odd counterB plus
            // 115 is always even, so the three-element branch is never taken.
            if ((counter % 2 == 0 ? k.length == 2 : k.length == 3) && k[0] != null) {
                next += 27;
                counterB = next % 128;
                if (k[1] != null) {
                    return;
                }
            }
        }
        // This path is reached for a null array, the wrong length, or a null element. The message
        // is a decoded prefix, then err, then a decoded suffix, thrown as
        // IllegalArgumentException.
        StringBuilder builder = new StringBuilder();
        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
        Object[] prefixHolder = new Object[1];
        decodeString("", zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1, prefixHolder);
        builder.append(((String) prefixHolder[0]).intern()).append(err);
        Object[] suffixHolder = new Object[1];
        decodeString("", TextUtils.lastIndexOf("", '0') + 46, suffixHolder);
        throw new IllegalArgumentException(
                builder.append(((String) suffixHolder[0]).intern()).toString());
    }

    // Decodes an encrypted string pairwise through reflectively resolved round functions;
    // the first outputLen characters end up in holder[0].
    private static void decodeString(String encryptedString, int outputLen, Object[] holder) {
        try {
            stateB = (stateA + 25) % 128;

            char[] arr = encryptedString != null ? encryptedString.toCharArray() : null;

            Cursor cursor = new Cursor();
            // cipherChars has the same length as the input. outputLen must not exceed that length,
            // or the String constructor at the end throws.
            char[] cipherChars = new char[arr.length];
            cursor.index = 0;
            char[] twoChars = new char[2];

            // the reflectively invoked method advances the cursor
            while (cursor.index < arr.length) {
                int start = cursor.index;
                twoChars[0] = arr[start];
                // Each step reads the characters at cursor.index and cursor.index + 1, so start +
                // 1 must be a valid index.
                twoChars[1] = arr[start + 1];
                stateB = (stateA + 97) % 128;

                // The accumulator starts at 58224 and drops by 40503 after each of the 16 rounds,
                // in int arithmetic, so it goes 58224, 17721, -22782, and so on.
                int accumulator = 58224;
                for (int step = 0; step < 16; ++step) {
                    stateB = (stateA + 5) % 128;
                    int target = twoChars[1];
                    // Because + binds tighter than ^, this is (twoChars[0] + accumulator) ^
                    // ((twoChars[0] << 4) + key).
                    int mixed = twoChars[0] + accumulator ^ (twoChars[0] << 4)
                            + (char) (int) (charB ^ 0x8c7f1b8cf2d29489L);
                    int shifted = twoChars[0] >>> 5;
                    int roundKey = charA;

                    try {
                        Map cache = ReflectCache.cache;
                        Object invokeRef = cache.get(278554171);
                        // The Method is resolved once and stored under a fixed key, so later
                        // rounds skip the class lookup and getMethod.
                        if (invokeRef == null) {
                            float friction = ViewConfiguration.getScrollFriction();
                            Class<?> cls = (Class<?>) ReflectCache.lookupClass(43 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                    (char) (52893 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                    (friction > 0.0f ? 1 : friction == 0.0f ? 0 : -1) + 338);
                            Class<?>[] args = new Class[] { int.class, int.class, int.class, int.class };
                            invokeRef = cls.getMethod("", args);
                            cache.put(278554171, invokeRef);
                        }

                        char result = (char) (Character) ((Method) invokeRef).invoke(null,
                                target, mixed, shifted, roundKey);
                        // The updated second character feeds the computation of the first
                        // character's update, so the two invocations must keep this order.
                        twoChars[1] = result;
                        
                        char otherTarget = twoChars[0];
                        int otherMixed = result + accumulator ^ (result << 4)
                                + (char) (int) (charC ^ 0x8c7f1b8cf2d29489L);
                        int otherShifted = result >>> 5;
                        int otherKey = charD;
                        invokeRef = cache.get(278554171);
                        if (invokeRef == null) {
                            long nanos = SystemClock.elapsedRealtimeNanos();
                            float complex = TypedValue.complexToFloat(0);
                            Class<?> cls = (Class<?>) ReflectCache.lookupClass(44 - (nanos < 0L ? -1 : nanos == 0L ? 0 : 1),
                                    (char) ((complex > 0.0f ? 1 : complex == 0.0f ? 0 : -1) + 52893),
                                    ExpandableListView.getPackedPositionChild(0L) + 340);
                            Class<?>[] args = new Class[] { int.class, int.class, int.class, int.class };
                            invokeRef = cls.getMethod("", args);
                            cache.put(278554171, invokeRef);
                        }
                        result = (char) (Character) ((Method) invokeRef).invoke(null,
                                otherTarget, otherMixed, otherShifted, otherKey);
                        twoChars[0] = result;
                        accumulator -= 40503;

                        stateB = (stateA + 9) % 128;
                    } catch (Throwable t) {
                        // Reflection wraps the invoked method's exception. Rethrowing the cause
                        // surfaces the original exception instead of the wrapper.
                        Throwable c = t.getCause();
                        if (c != null) throw c;
                        throw t;
                    }
                }
                int pos = cursor.index;
                // The transformed pair is written at the current cursor position before the
                // reflective call below moves the cursor.
                cipherChars[pos] = twoChars[0];
                cipherChars[pos + 1] = twoChars[1];
                try {
                    Map cache = ReflectCache.cache;
                    Object invokeRef = cache.get(575768547);
                    if (invokeRef == null) {
                        Class<?> cls = (Class<?>) ReflectCache.lookupClass(39 - View.resolveSize(0, 0),
                                (char) (-1 - MotionEvent.axisFromString("")),
                                1740 - Drawable.resolveOpacity(0, 0));
                        byte zero = (byte) 0;
                        Object[] nameHolder = new Object[1];
                        // With all arguments zero, decodeTableString produces a one-character name
                        // without reading table.
                        decodeTableString(zero, zero, zero, nameHolder);
                        invokeRef = cls.getMethod((String) nameHolder[0], Object.class, Object.class);
                        cache.put(575768547, invokeRef);
                    }
                    ((Method) invokeRef).invoke(null, cursor, cursor);
                } catch (Throwable t) {
                    Throwable c = t.getCause();
                    if (c != null) throw c;
                    throw t;
                }
            }
            holder[0] = new String(cipherChars, 0, outputLen);
        } catch (Throwable t) {
            // Rethrows any failure unchanged and unchecked, including checked reflection
            // exceptions.
            throw sneakyThrow(t);
        }
    }

    // Builds a string from the running sum of the table bytes; the result goes to holder[0]
    private static void decodeTableString(int count, byte accSeed, byte escapeSeed, Object[] holder) {
        int escape = 4 - escapeSeed * 3;
        byte[] codes = table;
        // length is count*3 + 1, so a count of zero writes only out[0] and never indexes codes.
        int length = count * 3 + 1;
        int acc = 110 - accSeed * 3;
        byte[] out = new byte[length];
        int last = length - 1;
        int i = 0;
        if (codes == null) {
            acc += escape;
            escape++;
        }
        while (true) {
            out[i] = (byte) acc;
            int next = i + 1;
            if (i == last) {
                // This String constructor uses 0 as the high byte, so each char is the byte's
                // unsigned value.
                holder[0] = new String(out, 0);
                return;
            }
            // Each later byte is the running sum of the table entries starting at position escape.
            // The sum is truncated to a byte when stored.
            acc += codes[escape];
            escape++;
            i = next;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so checked exceptions pass through
        // undeclared. The RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}

/*
 * Builds a text label for a value made from an Asn1OctetString, whose bytes and pad-bit count the
 * constructor hands to the superclass. toString joins a decoded, interned prefix and the
 * hexadecimal form of intValue(). The prefix comes from buildName, which expands encoded
 * characters with a key derived from keyLong and then rewrites every character after the first
 * four through a reflectively found method cached in ReflectionCache.methods. buildBytes produces
 * that method's name. The static counters are shared by every call and rewritten as decoding and
 * toString run.
 */
package com.nordarex.tsdk.crypto;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class ListItemLabel extends ObfuscatedStringDecoder {
    /**
     * XORed with a constant to form the expansion key in buildName, and passed unchanged as the
     * third argument of every per-character call.
     */
    private static long keyLong;
    /**
     * Deltas that buildBytes subtracts, one per output byte after the first; initKeys assigns it.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    /**
     * The four counters below are rewritten modulo 128 during decoding and toString, so they hold
     * values from 0 to 127.
     */
    private static int flowCounter;
    private static int flowSeed;
    private static int stringSeed;
    private static int stringCounter;

    static {
        // Runs after the field initializers above, so the values initKeys assigns are not replaced
        // by the null and 0 defaults.
        initKeys();
        flowCounter = 0;
        flowSeed = 1;
        stringSeed = 0;
        stringCounter = 1;
        keyLong = 794157857120513850L;
    }

    public ListItemLabel(Asn1OctetString source) {
        super(source.getBytes(), source.getPadBits());
    }

    /**
     * Builds a string of lengthKey*2+1 bytes: the first is 113 - valueKey*2 and each later byte is
     * the previous one minus the next key byte. With the all-zero arguments buildName passes,
     * length is 1, so one byte is stored and the method returns before reading keys.
     */
    private static void buildBytes(short lengthKey, byte indexKey, int valueKey, Object[] out) {
        byte[] keys = keyBytes;
        int keyIndex = 3 - indexKey * 3;
        int length = lengthKey * 2 + 1;
        int value = 113 - valueKey * 2;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position;
        if (keys == null) {
            int start;
            keyIndex = start = keyIndex;
            position = 0;
            value = last + -start;
        } else {
            position = 0;
        }
        while (true) {
            keyIndex++;
            bytes[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                // The hibyte constructor makes each char (0 << 8) | (byte & 0xff), one char per
                // byte.
                out[0] = new String(bytes, 0);
                return;
            }
            // keyIndex is incremented before it is read, so the first key used is at 4 -
            // indexKey*3.
            byte delta = keys[keyIndex];
            position = next;
            value += -delta;
        }
    }

    // Decodes the text after the four leading key characters and stores it in out[0].
    private static void buildName(String encoded, int length, Object[] out) {
        try {
            int seed = flowSeed;
            int step = seed + 115;
            flowCounter = step % 128;
            int parity = step % 2;
            Object source;
            if (encoded != null) {
                seed += 9;
                flowCounter = seed % 128;
                int seedParity = seed % 2;
                source = encoded.toCharArray();
                int nextStep = flowCounter + 123;
                flowSeed = nextStep % 128;
                int nextParity = nextStep % 2;
            } else {
                source = encoded;
            }
            char[] chars = (char[]) source;
            CipherCursor cursor = new CipherCursor();
            // The expanded array keeps four leading key characters ahead of the text, which is why
            // decoding starts at position 4.
            char[] decoded = CipherCursor.expand(keyLong ^ 0x25344a1df206043bL, chars, length);
            cursor.position = 4;
            while (true) {
                int position = cursor.position;
                // Stops once position reaches decoded.length; only the second reflective call can
                // move cursor.position, so the loop ends only if that call advances it.
                if ((position < decoded.length ? 96 : 65) == 65) {
                    break;
                }
                int loopStep = flowCounter + 35;
                flowSeed = loopStep % 128;
                int loopParity = loopStep % 2;
                // Index into the output text, which excludes the four key characters.
                int index = cursor.index = position - 4;
                // Cycles through the four leading characters, e.g. position 6 is mixed with
                // decoded[2].
                long mixed = decoded[position] ^ decoded[position % 4];
                long offset = index;
                long key = keyLong;
                Throwable failure;
                call: {
                    Map methods;
                    char value;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = offset;
                        args[0] = mixed;
                        methods = ReflectionCache.methods;
                        // Looked up by a fixed integer key; the first call resolves the class and
                        // method and stores them, later calls reuse the cached Method.
                        Object method = methods.get(-45983516);
                        if (method == null) {
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            Class type = (Class) ReflectionCache.resolveClass(35
                                    - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                    (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                    + 54921), 2693 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                            byte zero = (byte) 0;
                            byte nameKey = (byte) zero;
                            Object[] name = new Object[1];
                            buildBytes(zero, nameKey, (byte) nameKey, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = type.getMethod(methodName, parameterTypes);
                            methods.put(-45983516, method);
                        }
                        // Receives (mixed, offset, keyLong) as longs and returns the character
                        // that overwrites decoded[position].
                        value = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break call;
                    }
                    decoded[position] = value;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        // The same cursor is passed in both argument slots.
                        args[0] = cursor;
                        Object method = methods.get(2129558084);
                        if (method == null) {
                            float maxVolume = AudioTrack.getMaxVolume();
                            method = ((Class) ReflectionCache.resolveClass(52
                                    - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                    (char) (TextUtils.indexOf("", '0', 0) + 1), View.resolveSizeAndState(0, 0, 0) + 92))
                                    .getMethod("", Object.class, Object.class);
                            methods.put(2129558084, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                // Reflective invocation wraps a thrown exception, so its cause is rethrown in
                // preference to the wrapper.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // Drops the four key characters, so the result has decoded.length - 4 characters.
            out[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void initKeys() {
        keyBytes = new byte[]{};
        keyOffset = 104;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // getAbsoluteGravity(0, 0) returns 0, so length is 1.
        int length = 1 - Gravity.getAbsoluteGravity(0, 0);
        Object[] out = new Object[1];
        buildName("",
                length, out);
        String text = builder.append(((String) out[0]).intern()).append(Integer.toHexString(intValue())).toString();
        // Advances the shared counter modulo 128; the parity of step decides whether the joined
        // text is returned.
        int step = stringCounter + 109;
        stringSeed = step % 128;
        if ((step % 2 != 0 ? 48 : 89) != 48) {
            return text;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Holds three Key2 values on top of ViewWrapper, accepting them in the constructor only when
 * keyStore matches the key ViewWrapper.lookupKey returns for the cipher factory, and otherwise
 * throwing IllegalArgumentException with a message built by decodeMessage. decodeMessage converts
 * keySchedule into round keys and runs a 16-round Feistel-style routine over pairs of encoded
 * ints; key conversion, the round combine and the position step are static methods found by
 * reflection, named by decodeName and cached in ReflectionCache.methods under fixed integer ids.
 * Static counters are stepped on calls and choose branches, so getKeyStore's outcome depends on
 * callCounter staying even.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class ByteStringDecoder extends ViewWrapper {
    /**
     * Supplies the running-sum deltas that decodeName reads; one decodeName call also uses its
     * length as the base.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    private static int decodeCounterNext;
    private static int decodeCounter;
    private static int callCounter;
    private static int callCounterNext;
    /**
     * Raw key entries; each is converted through a reflected int-to-int method, and a full block
     * needs at least 18 converted keys because the rounds use 0 to 15 and the final step uses 16
     * and 17.
     */
    private static int[] keySchedule;
    /**
     * Set only when the constructor's match check passes; getKeyStore and getChannel return the
     * first two.
     */
    private final Key2 keyStore;
    private final Key2 channel;
    private final Key2 fallback;

    static {
        // Runs before the counter assignments so nameBytes exists before any decodeName call;
        // callCounter starts at 0, an even value getKeyStore depends on.
        initNameBytes();
        decodeCounterNext = 0;
        decodeCounter = 1;
        callCounter = 0;
        callCounterNext = 1;
        keySchedule = new int[]{};
    }

    // Decodes an obfuscated message with a block cipher whose helpers are looked up reflectively.
    private static void decodeMessage(int[] encoded, int outputLength, Object[] out) {
        try {
            BlockState state = new BlockState();
            char[] block = new char[4];
            char[] chars = new char[encoded.length * 2];
            int[] schedule = keySchedule;
            Throwable error;
            // The labeled block lets a failing reflective call jump straight past the output
            // assignment to the error path that follows it.
            decode: {
                if (schedule != null) {
                    int length = schedule.length;
                    int[] converted = new int[length];
                    for (int index = 0; index < length; index++) {
                        int step = decodeCounter + 39;
                        decodeCounterNext = step % 128;
                        int parity = step % 2;
                        int entry = schedule[index];
                        int intValue;
                        try {
                            Object[] args = {entry};
                            // The int-to-int converter is cached under id 2088758631: the first
                            // caller loads the class, decodes the method name and stores the
                            // Method, and later callers reuse it; invoking with a null receiver
                            // means the method is static.
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0',
                                        0, 0) + 35, (char) Gravity.getAbsoluteGravity(0, 0),
                                        1194 - (ViewConfiguration.getTouchSlop() >> 8));
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] name = new Object[1];
                                decodeName(b, b1, (byte) b1, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            intValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break decode;
                        }
                        converted[index] = intValue;
                    }
                    // Only this array's length is used afterwards, to size keys; the key values
                    // come from converting keySchedule a second time below.
                    schedule = converted;
                }
                int length = schedule.length;
                int[] keys = new int[length];
                int[] source = keySchedule;
                // The ternary comparison is just source != null.
                if ((source != null ? 0 : 1) == 0) {
                    int sourceLength = source.length;
                    int[] converted = new int[sourceLength];
                    int index = 0;
                    while (index < sourceLength) {
                        int step = decodeCounter + 103;
                        decodeCounterNext = step % 128;
                        if ((step % 2 != 0 ? 93 : 73) != 73) {
                            int entry = source[index];
                            int intValue;
                            try {
                                Object[] args = {entry};
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(2088758631);
                                if (method == null) {
                                    int nameLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 34;
                                    char key = (char) View.MeasureSpec.getSize(0);
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class type = (Class) ReflectionCache.loadClass(nameLength, key,
                                            (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                            + 1193);
                                    byte b = (byte) 0;
                                    byte b1 = (byte) b;
                                    Object[] name = new Object[1];
                                    decodeName(b, b1, (byte) b1, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methods.put(2088758631, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break decode;
                            }
                            converted[index] = intValue;
                            index %= 0;
                        } else {
                            // Same cached lookup as above; this branch stores the converted entry
                            // and moves index forward.
                            int entry = source[index];
                            int intValue;
                            try {
                                Object[] args = {entry};
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(2088758631);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0')
                                            + 35, (char) (TextUtils.indexOf("", '0') + 1), Color.alpha(0) + 1194);
                                    byte b = (byte) 0;
                                    byte b1 = (byte) b;
                                    Object[] name = new Object[1];
                                    decodeName(b, b1, (byte) b1, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methods.put(2088758631, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break decode;
                            }
                            converted[index] = intValue;
                            index++;
                        }
                    }
                    source = converted;
                }
                // Copies exactly length entries, so keys holds the second conversion of the
                // schedule.
                System.arraycopy(source, 0, keys, 0, length);
                state.position = 0;
                rounds: while (true) {
                    int position = state.position;
                    if (position < encoded.length) {
                        // Each block reads two ints, encoded[position] and encoded[position + 1],
                        // so position + 1 must stay in range; each int is split into high and low
                        // 16-bit chars that rejoin as the 32-bit left and right halves, for
                        // example 0x00010002 gives chars 1 and 2 and left 65538.
                        int word = encoded[position];
                        char first = block[0] = (char) (word >> 16);
                        char second = block[1] = (char) word;
                        char third = block[2] = (char) (encoded[position + 1] >> 16);
                        position++;
                        char fourth = block[3] = (char) encoded[position];
                        state.left = (first << 16) + second;
                        state.right = (third << 16) + fourth;
                        // Keys are reversed before the rounds and reversed back after the block,
                        // so every block starts from the same key order.
                        BlockState.reverseKeys(keys);
                        int step = decodeCounter + 13;
                        decodeCounterNext = step % 128;
                        int parity = step % 2;
                        // (round < 16 ? 98 : 93) != 93 is simply round < 16, giving sixteen
                        // rounds.
                        for (int round = 0; (round < 16 ? 98 : 93) != 93; round++) {
                            int roundStep = decodeCounter + 23;
                            decodeCounterNext = roundStep % 128;
                            int roundParity = roundStep % 2;
                            // Left is mixed with the round key and passed through BlockState.mix;
                            // the reflected method under id -525720768 combines that value with
                            // state, and its result becomes the new right while the old right
                            // moves to left.
                            int mixed = BlockState.mix(state.left ^= keys[round]);
                            int intValue;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(-525720768);
                                if (method == null) {
                                    int nameLength = 51 - TextUtils.indexOf("", "", 0);
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class type = (Class) ReflectionCache.loadClass(nameLength,
                                            (char) (9558 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                            3031 - TextUtils.getOffsetAfter("", 0));
                                    byte b = (byte) 0;
                                    byte b1 = (byte) nameBytes.length;
                                    Object[] name = new Object[1];
                                    decodeName(b, (byte) b, b1, name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methods.put(-525720768, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break rounds;
                            }
                            state.left = state.right;
                            state.right = intValue;
                        }
                        int left = state.left;
                        int right = state.right;
                        // Undoes the last swap and applies the two final keys: the new right is
                        // left ^ keys[16] and the new left is right ^ keys[17].
                        int newRight = left ^ keys[16];
                        state.right = newRight;
                        int newLeft = right ^ keys[17];
                        state.left = newLeft;
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        BlockState.reverseKeys(keys);
                        // chars has two slots per encoded int, so a block starting at position p
                        // fills chars[2p] through chars[2p + 3].
                        int current = state.position;
                        chars[current * 2] = block[0];
                        chars[current * 2 + 1] = block[1];
                        chars[current * 2 + 2] = block[2];
                        chars[current * 2 + 3] = block[3];
                        // The local position++ is never written back, so the loop only moves to
                        // the next block if this reflected call under id -1688645334 changes
                        // state.position.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(-1688645334);
                            if (method == null) {
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class type = (Class) ReflectionCache.loadClass((elapsedCpuTime < 0L ? -1
                                        : elapsedCpuTime == 0L ? 0 : 1) + 51,
                                        (char) (TextUtils.indexOf("", "") + 31654), 2113 - Color.green(0));
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] name = new Object[1];
                                decodeName(b, b1, (byte) (b1 + 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e1) {
                            error = e1;
                            break;
                        }
                    }
                    // Reached once state.position is no longer below encoded.length.
                    out[0] = new String(chars, 0, outputLength);
                    return;
                }
            }
            // Method.invoke wraps an exception thrown by the called method in
            // InvocationTargetException, so its cause is rethrown when present and the caller sees
            // the original.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public final Key2 getChannel() {
        // The counter steps and parities are computed, but only callCounterNext is written and
        // channel is always returned.
        int counter = callCounter;
        int step = counter + 27;
        callCounterNext = step % 128;
        int parity = step % 2;
        Key2 channel = this.channel;
        int nextStep = counter + 83;
        callCounterNext = nextStep % 128;
        int nextParity = nextStep % 2;
        return channel;
    }

    public final Key2 getKeyStore() {
        // callCounter is written only in this method and starts even; from an even value step is
        // odd, so the first branch runs, and the odd next plus 89 is even, so keyStore is returned
        // and callCounter stays even: 0 becomes 50, then 100, then 22.
        int step = callCounter + 89;
        int next = step % 128;
        callCounterNext = next;
        if ((step % 2 == 0 ? 37 : 28) != 37) {
            Key2 keyStore = this.keyStore;
            next += 89;
            callCounter = next % 128;
            if ((next % 2 != 0 ? 0 : 1) != 0) {
                return keyStore;
            }
            int trap = 87 / 0;
            return keyStore;
        }
        throw new NullPointerException();
    }

    public ByteStringDecoder(ViewWrapper cipherFactory, Key2 keyStore, Key2 keyStore2, Key2 keyStore3) {
        super(keyStore, cipherFactory);
        ViewWrapper wrapper = (ViewWrapper) cipherFactory;
        // The keys are accepted only if keyStore matches the Key2 that ViewWrapper.lookupKey
        // returns for cipherFactory.
        if (keyStore.matches((PayloadWriter) (Key2) ViewWrapper.lookupKey(new Object[]{wrapper}, 180406132,
                -180406132, System.identityHashCode(wrapper)))) {
            this.keyStore = keyStore;
            this.channel = keyStore2;
            this.fallback = keyStore3;
            return;
        }
        // On a mismatch no field is assigned; the message text comes from decodeMessage and is
        // interned before the exception is thrown.
        int[] encoded = {};
        int length = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 53;
        Object[] objArr = new Object[1];
        decodeMessage(encoded, length, objArr);
        String message = ((String) objArr[0]).intern();
        throw new IllegalArgumentException(message);
    }

    // Builds a reflective member name from the running sums over nameBytes.
    private static void decodeName(short offset, int count, int base, Object[] out) {
        // The result has count * 3 + 1 bytes: the first is 121 - base, and each later byte adds
        // the next nameBytes entry, read from index 4 - 2 * offset onward.
        int value = 121 - base;
        int size = count * 3 + 1;
        int index = 4 - offset * 2;
        byte[] source = nameBytes;
        byte[] result = new byte[size];
        int position = -1;
        int last = size - 1;
        // With nameBytes null, the starting value is shifted by the start index and the read
        // position moves one place on.
        if (source == null) {
            int next = index;
            next++;
            position = -1;
            value = index + value;
            index = next;
        }
        while (true) {
            position++;
            result[position] = (byte) value;
            if (position == last) {
                // The hibyte String constructor turns each byte into a char from 0 to 255 with a
                // zero high byte.
                out[0] = new String(result, 0);
                return;
            }
            byte b = source[index];
            index++;
            value = b + value;
        }
    }

    /**
     * Also called from the static initializer; sets nameBytes and nameSeed.
     */
    static void initNameBytes() {
        nameBytes = new byte[]{};
        nameSeed = 131;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked exceptions escape without a throws
        // clause; the RuntimeException return type lets callers write throw sneakyThrow(...),
        // though the method itself never returns.
        throw (T) thrown;
    }
}

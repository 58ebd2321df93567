package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Wraps a ByteNumber as an Asn1Encodable, hands it out as the PayloadWriter, and converts it to a
 * BigInteger through ByteNumber.dispatch. Instances come only from wrap, which passes ByteNumber
 * arguments to the private constructor; that constructor refuses null. Error messages come from
 * decode, which runs a 16-round Feistel cipher over characters packed two per int. Key conversion
 * and half of each round go through methods that are looked up reflectively, named by buildName
 * and cached in ReflectionCache.methods. wrap, toPayloadWriter and toBigInteger step shared static
 * counters modulo 128 and branch on their parity.
 */
public final class NativeHandle extends Asn1Encodable {
    // Encoded bytes of the reflectively looked-up method names.
    private static byte[] nameBytes;
    private static int nameSeed;
    // Counters that drive the control-flow obfuscation.
    private static int cipherFlow;
    /**
     * Two pairs, cipherFlow with cipherFlowStep and callFlow with callFlowStep: a method adds a
     * constant to one counter and stores the sum modulo 128 in the other, so both stay in 0..127.
     */
    private static int cipherFlowStep;
    private static int callFlow;
    private static int callFlowStep;
    /**
     * Each key word is run through the reflective int-to-int method before use, and decode takes
     * its round-key count from this array's length.
     */
    private static int[] cipherKey;
    /**
     * Holds only a non-null ByteNumber, because the constructor throws before assigning when given
     * null.
     */
    private ByteNumber value;

    static {
        // Runs before the other fields are set, so nameBytes exists before decode can reach
        // buildName.
        initStatics();
        cipherFlow = 0;
        cipherFlowStep = 1;
        callFlow = 0;
        callFlowStep = 1;
        // cipherKey starts as an array rather than null, so the null checks in decode find it
        // present after class initialization.
        cipherKey = new int[]{};
    }

    // Decrypts an encoded string block by block and stores its first count chars in out[0].
    private static void decode(int[] data, int count, Object[] out) {
        // Any Throwable from the body, checked ones included, leaves through sneakyThrow as the
        // same object.
        try {
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Each int of data carries two 16-bit chars, so the output needs twice as many chars
            // as data has ints.
            char[] chars = new char[data.length * 2];
            int[] key = NativeHandle.cipherKey;
            Throwable error;
            failed: {
                // First pass: every key word goes through one int-to-int method. It is cached in
                // ReflectionCache.methods under a single integer key, so the class lookup and
                // buildName run only when the cache has no entry.
                if (key != null) {
                    int length = key.length;
                    int[] converted = new int[length];
                    for (int k = 0; k < length; k++) {
                        int step = cipherFlowStep + 17;
                        cipherFlow = step % 128;
                        int parity = step % 2;
                        int word = key[k];
                        int intValue;
                        try {
                            Object[] args = {word};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0, 0)
                                        + 34, (char) (KeyEvent.getMaxKeyCode() >> 16),
                                        1193 - TextUtils.lastIndexOf("", '0'));
                                byte zero = (byte) 0;
                                byte nameLength = (byte) nameBytes.length;
                                Object[] name = new Object[1];
                                buildName(zero, (byte) (zero - 1), nameLength, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            intValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            // A failed invocation stores the Throwable and jumps past the whole
                            // labelled block to the unwrapping code at the end.
                            error = thrown;
                            break failed;
                        }
                        converted[k] = intValue;
                    }
                    key = converted;
                }
                // The converted key has as many words as cipherKey, so this sets the round-key
                // count.
                int length = key.length;
                int[] roundKeys = new int[length];
                int[] source = NativeHandle.cipherKey;
                // Second pass converts cipherKey again in the same way, and these words, not the
                // first pass's, are copied into the round keys.
                if ((source != null ? 0 : 1) != 1) {
                    int step = cipherFlowStep + 71;
                    cipherFlow = step % 128;
                    int[] converted;
                    int sourceLength;
                    if (step % 2 != 0) {
                        sourceLength = source.length;
                        converted = new int[sourceLength];
                    } else {
                        sourceLength = source.length;
                        converted = new int[sourceLength];
                    }
                    for (int k = 0; k < sourceLength; k++) {
                        int word = source[k];
                        int intValue;
                        try {
                            Object[] args = {word};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L)
                                        + 35, (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                        (ViewConfiguration.getFadingEdgeLength() >> 16) + 1194);
                                byte zero = (byte) 0;
                                byte nameLength = (byte) nameBytes.length;
                                Object[] name = new Object[1];
                                buildName(zero, (byte) (zero - 1), nameLength, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            intValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break failed;
                        }
                        converted[k] = intValue;
                    }
                    source = converted;
                }
                // When data is non-empty, roundKeys must hold at least 18 words: the rounds read
                // entries 0 to 15 and the closing swap reads 16 and 17.
                System.arraycopy(source, 0, roundKeys, 0, length);
                state.index = 0;
                blocks: while (true) {
                    int index = state.index;
                    if (index < data.length) {
                        // data[index] holds chars 0 and 1 in its high and low halves and
                        // data[index + 1] holds chars 2 and 3. For example, 0x00410042 gives c0 =
                        // 0x0041 and c1 = 0x0042. Each block therefore needs data to reach index +
                        // 1.
                        int first = data[index];
                        char c0 = block[0] = (char) (first >> 16);
                        char c1 = block[1] = (char) first;
                        char c2 = block[2] = (char) (data[index + 1] >> 16);
                        index++;
                        char c3 = block[3] = (char) data[index];
                        state.left = (c0 << 16) + c1;
                        state.right = (c2 << 16) + c3;
                        CipherState.mixKey(roundKeys);
                        int step = cipherFlowStep + 89;
                        cipherFlow = step % 128;
                        int parity = step % 2;
                        // In each of the sixteen rounds, left is XORed with that round's key and
                        // CipherState.round derives a value from it. The reflective four-argument
                        // method combines that value with state, and the halves then shift so that
                        // its result becomes the new right.
                        for (int round = 0; (round < 16 ? 75 : 97) != 97; round++) {
                            int mixed = CipherState.round(state.left ^= roundKeys[round]);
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
                                    Class type = (Class) ReflectionCache.loadClass(51
                                            - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                            (char) (9557 - (ViewConfiguration.getTouchSlop() >> 8)),
                                            View.combineMeasuredStates(0, 0) + 3031);
                                    byte zero = (byte) 0;
                                    byte minusOne = (byte) (zero - 1);
                                    Object[] name = new Object[1];
                                    buildName(zero, minusOne, (byte) (minusOne + 1), name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methods.put(-525720768, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                // A failure inside a round exits the block loop and reaches the
                                // same unwrapping code as the key passes.
                                error = thrown;
                                break blocks;
                            }
                            state.left = state.right;
                            state.right = intValue;
                        }
                        int left = state.left;
                        int right = state.right;
                        // After the rounds the halves swap and take the last two round keys, and
                        // each half is then split back into two chars, high 16 bits first.
                        int newRight = left ^ roundKeys[16];
                        state.right = newRight;
                        int newLeft = right ^ roundKeys[17];
                        state.left = newLeft;
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        CipherState.mixKey(roundKeys);
                        int position = state.index;
                        // The output position is twice the int index, so the block starting at
                        // data[2] fills chars 4 to 7.
                        chars[position * 2] = block[0];
                        chars[position * 2 + 1] = block[1];
                        chars[position * 2 + 2] = block[2];
                        chars[position * 2 + 3] = block[3];
                        // Only the reflective calls receive state, and nothing in this method
                        // writes state.index after setting it to zero. This two-argument call is
                        // therefore what moves the loop on, and a normal return continues with the
                        // next block.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(-1688645334);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(52
                                        - (ViewConfiguration.getTouchSlop() >> 8),
                                        (char) (Drawable.resolveOpacity(0, 0) + 31654),
                                        Drawable.resolveOpacity(0, 0) + 2113);
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                buildName(zero, minusOne, (byte) (minusOne + 4), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable thrown) {
                            error = thrown;
                            break;
                        }
                    }
                    // Reached once state.index is no longer below data.length, that is, after the
                    // last block.
                    out[0] = new String(chars, 0, count);
                    return;
                }
            }
            // Method.invoke wraps the target's exception in InvocationTargetException, so its
            // cause, when present, is thrown in place of the wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Starting from callFlow 0, step is 115, so callFlowStep becomes 115 and the odd parity
        // selects the plain branch. callFlow then becomes (115 + 39) % 128 = 26.
        int step = callFlow + 115;
        int next = step % 128;
        callFlowStep = next;
        ByteNumber value;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            value = this.value;
        } else {
            value = this.value;
            try {
                int unused = 28 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        next += 39;
        callFlow = next % 128;
        int parity = next % 2;
        // Returns the wrapped ByteNumber instance itself as the writer.
        return value;
    }

    public final BigInteger toBigInteger() {
        int step = callFlowStep + 69;
        callFlow = step % 128;
        int parity = step % 2;
        ByteNumber value = this.value;
        // Conversion is handed to ByteNumber.dispatch with the value in an argument array and its
        // identity hash, and the result is cast to BigInteger.
        BigInteger integer = (BigInteger) ByteNumber.dispatch(new Object[]{value}, -1536735780, 1536735782,
                System.identityHashCode(value));
        // With callFlowStep at 115, callFlow first becomes 184 % 128 = 56; nextStep is then 116,
        // which is even, so the integer is returned.
        int nextStep = callFlowStep + 1;
        callFlow = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) == 1) {
            return integer;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Only a non-null ByteNumber is stored; for null, the constructor builds a message through
     * decode and throws instead of returning.
     */
    private NativeHandle(ByteNumber value) {
        if (value != null) {
            this.value = value;
            return;
        }
        int[] data = {};
        int count = 18 - TextUtils.indexOf("", "");
        Object[] out = new Object[1];
        decode(data, count, out);
        // intern makes equal decoded messages share one String instance.
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    public static NativeHandle wrap(Object obj) {
        // Starting from callFlow 26, step is 109, which is odd, so callFlowStep becomes 109 and
        // the argument is examined.
        int step = callFlow + 83;
        callFlowStep = step % 128;
        if (step % 2 != 0) {
            // A null argument comes back as null.
            if ((obj == null ? 24 : 75) != 75) {
                return (NativeHandle) obj;
            }
            // Each call wraps a ByteNumber in a new NativeHandle, so equal numbers still get
            // distinct handles.
            if (obj instanceof ByteNumber) {
                ByteNumber number = (ByteNumber) obj;
                NativeHandle handle = new NativeHandle(number);
                // callFlowStep is stepped again from callFlow, by 111; for callFlow 26 this gives
                // 137, which is odd, so the handle is returned at once.
                int nextStep = callFlow + 111;
                callFlowStep = nextStep % 128;
                if ((nextStep % 2 == 0 ? 97 : 76) != 76) {
                    try {
                        int unused = 91 / 0;
                        return handle;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return handle;
            }
            // Any other non-null object is rejected with a message made of decoded text followed
            // by the object's class name.
            StringBuilder builder = new StringBuilder();
            int[] data = {};
            int count = Color.green(0) + 21;
            Object[] out = new Object[1];
            decode(data, count, out);
            String message = builder.append(((String) out[0]).intern()).append(obj.getClass().getName()).toString();
            throw new IllegalArgumentException(message);
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Rebuilds a method name from nameBytes.
    private static void buildName(short lengthSeed, short positionSeed, byte valueSeed, Object[] out) {
        // The first result byte is valueSeed + 117, and each later byte is the previous one minus
        // the next nameBytes entry, read from index 4 onward.
        byte[] source = nameBytes;
        int value = valueSeed + 117;
        // The length is 1 - 2 * lengthSeed. Every call in decode passes 0, giving a one-char name,
        // so the loop stores one byte and returns before reading nameBytes.
        int length = 1 - lengthSeed * 2;
        int position = positionSeed + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int index;
        // With no nameBytes, the start value comes from position and last instead of valueSeed.
        if (source == null) {
            value = position + -last;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            result[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                // String(byte[], int) uses 0 as the high byte of each char, so each byte maps to
                // one char in 0..255.
                out[0] = new String(result, 0);
                return;
            }
            position++;
            value += -source[position];
            index = next;
        }
    }

    /**
     * Fills nameBytes and nameSeed; the static initializer calls it before setting the counters
     * and cipherKey.
     */
    static void initStatics() {
        nameBytes = new byte[]{};
        nameSeed = 95;
    }

    /**
     * The cast to T is erased, so the Throwable is thrown unchanged, and the RuntimeException
     * return type lets callers write throw sneakyThrow(...) without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

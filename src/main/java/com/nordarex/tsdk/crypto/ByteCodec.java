/*
 * Builds and checks PayloadWriter objects for a codec subclass: open turns a Source3 into a
 * payload when its flags match, fromBytes parses raw bytes, and both pass the result through
 * validate, which checks it against the payloadClass inherited from BaseLink. fromSequence and
 * fromReader never return normally; they rebuild a stored message with decodeMessage and throw it
 * as an IllegalStateException. The static counters counter/step and stateA/stateB are shared by
 * every instance and thread; each call advances them modulo 128 and their parity picks the branch
 * taken. Helper methods reached through reflection are resolved once and kept in
 * RuntimeLoader.methodCache under integer keys.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

abstract class ByteCodec extends BaseLink {

    /**
     * Byte deltas read by buildString; initTables sets it to an empty array, so it is non-null but
     * holds nothing.
     */
    private static byte[] tableBytes = null;
    /**
     * Set to 0 and then to 5 by initTables, so the tableOffset - 5 expressions at the buildString
     * call sites give 0.
     */
    private static int tableOffset;
    private static short[] encodedChars;
    /**
     * stateA and stateB are static step counters kept in 0..127 and updated on every pass through
     * decodeMessage; the branch taken depends on their parity.
     */
    private static int stateA;
    private static int stateB;
    /**
     * counter and step play the same role for the instance methods. Each method stores (step + k)
     * % 128 into counter or step and branches on its parity.
     */
    private static int counter;
    private static int step;
    private static int xorKey;
    private static int offset;
    private static int seed;
    /**
     * Byte table that decodeMessage prefers over encodedChars whenever it is non-null. It starts
     * as an empty array.
     */
    private static byte[] encodedBytes;
    /**
     * Built in the constructor from the length argument through ObjectFactory.create.
     */
    private ObjectFactory factory;

    static {
        tableOffset = 0;
        // initTables must run after tableOffset is zeroed, because it is the assignment that
        // leaves tableOffset at 5.
        initTables();
        stateA = 0;
        stateB = 1;
        counter = 0;
        step = 1;
        xorKey = 1733774374;
        offset = 71961114;
        seed = -1412232948;
        encodedBytes = new byte[]{};
    }

    // Decodes an obfuscated message into out[0]; helper methods are resolved reflectively and cached.
    private static void decodeMessage(byte mask, int encodedLength, int salt, int start, short shift, Object[] out) {
        try {
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int localOffset = offset;
            Throwable failure;
            decode: {
                int length;
                int invalid;
                try {
                    Object[] lengthArgs = new Object[2];
                    lengthArgs[1] = localOffset;
                    lengthArgs[0] = encodedLength;
                    Map methodCache = RuntimeLoader.methodCache;
                    Object method = methodCache.get(1450409688);
                    if (method == null) {
                        long elapsed = SystemClock.elapsedRealtimeNanos();
                        Class type = (Class) RuntimeLoader.loadClass(68
                                - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1),
                                (char) (View.combineMeasuredStates(0, 0) + 38944), 829 - TextUtils.getTrimmedLength(""));
                        byte first = (byte) (tableOffset - 5);
                        byte second = (byte) first;
                        Object[] nameOut = new Object[1];
                        buildString(first, second, (byte) second, nameOut);
                        String name = (String) nameOut[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(name, parameterTypes);
                        methodCache.put(1450409688, method);
                    }
                    // The helper receives (encodedLength, offset) and returns the message length;
                    // -1 marks it as invalid.
                    length = (Integer) ((Method) method).invoke(null, lengthArgs);
                    invalid = length == -1 ? 1 : 0;
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decode;
                }
                int lookup;
                // lookup is 1 only when the length was invalid and stateB + 23 is even. With
                // stateB = 1 that gives 24, so stateA becomes 24 and lookup is 1.
                if (invalid == 1) {
                    int next = stateB + 23;
                    stateA = next % 128;
                    if (next % 2 == 0) {
                        lookup = 1;
                    } else {
                        lookup = 0;
                    }
                } else {
                    lookup = 0;
                }
                // The test is true only when lookup is non-zero, so the length is re-read from the
                // tables only after the first helper reported -1.
                if ((lookup != 0 ? 0 : 1) == 0) {
                    int next = stateB + 13;
                    stateA = next % 128;
                    byte[] bytes;
                    unmask: {
                        if ((next % 2 != 0 ? 48 : 22) != 48) {
                            bytes = encodedBytes;
                            if ((bytes != null ? 79 : 95) != 79) {
                                break unmask;
                            }
                        } else {
                            bytes = encodedBytes;
                            try {
                                int trap = 32 / 0;
                            } catch (Throwable thrown) {
                                throw thrown;
                            }
                            if (bytes == null) {
                                break unmask;
                            }
                        }
                        // Each byte is replaced by the result of a second cached helper (key
                        // 41066018), which takes the byte widened to int and returns a Byte.
                        int count = bytes.length;
                        byte[] decoded = new byte[count];
                        for (int j = 0; j < count; j++) {
                            int loopStep = stateA + 67;
                            stateB = loopStep % 128;
                            int parity = loopStep % 2;
                            byte value = bytes[j];
                            byte converted;
                            try {
                                Object[] convertArgs = {(int) value};
                                Map methodCache = RuntimeLoader.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null) {
                                    Class type = (Class) RuntimeLoader.loadClass(View.combineMeasuredStates(0,
                                            0) + 27, (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 52538),
                                            TextUtils.getTrimmedLength("") + 2165);
                                    byte first = (byte) (tableOffset - 5);
                                    byte second = (byte) (first + 1);
                                    Object[] nameOut = new Object[1];
                                    buildString(first, second, (byte) (second - 1), nameOut);
                                    method = type.getMethod((String) nameOut[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                converted = (Byte) ((Method) method).invoke(null, convertArgs);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            decoded[j] = converted;
                        }
                        bytes = decoded;
                    }
                    // With no byte table, the length comes from encodedChars at the given index.
                    // Otherwise a reflective helper maps start and xorKey to a position in
                    // encodedBytes, and the byte there is unmasked and offset.
                    if ((bytes != null ? 63 : 28) != 63) {
                        length = (short) ((short) (int) (encodedChars[start
                                + (int) (xorKey ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int) (offset ^ 0xf0a445a3044a0a79L));
                    } else {
                        byte[] table = encodedBytes;
                        int localKey = xorKey;
                        int position;
                        try {
                            Object[] indexArgs = new Object[2];
                            indexArgs[1] = localKey;
                            indexArgs[0] = start;
                            Map methodCache = RuntimeLoader.methodCache;
                            Object method = methodCache.get(1450409688);
                            if (method == null) {
                                Class type = (Class) RuntimeLoader.loadClass(View.MeasureSpec.getMode(0)
                                        + 67, (char) (38944 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                                        View.resolveSizeAndState(0, 0, 0) + 829);
                                byte first = (byte) (tableOffset - 5);
                                byte second = (byte) first;
                                Object[] nameOut = new Object[1];
                                buildString(first, second, (byte) second, nameOut);
                                String name = (String) nameOut[0];
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = type.getMethod(name, parameterTypes);
                                methodCache.put(1450409688, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, indexArgs);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                        // Casting a long XOR result to byte keeps only its low 8 bits, so only the
                        // lowest byte of the constant affects the value.
                        length = (byte) ((byte) (int) (table[position] ^ 0xf0a445a3044a0a79L)
                                + (int) (offset ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A length of zero or less skips the whole build, and out[0] receives the
                // still-empty builder.
                if ((length > 0 ? 1 : 0) == 1) {
                    // The read index starts at the end of the message's span and counts down. One
                    // is added when lookup was set, because the ternary yields 1 only for a
                    // non-zero lookup.
                    state.index = start + length - 2
                            + (int) (xorKey ^ 0xf0a445a3044a0a79L)
                            + ((lookup != 0 ? 9 : 35) != 9 ? 0 : 1);
                    int localSeed = seed;
                    Object appended;
                    try {
                        // The helper receives the shared DecodeState, salt, seed and the builder.
                        // Its return value is cast back to StringBuilder, and state.current, which
                        // holds the first character, is appended to it.
                        Object[] appendArgs = new Object[4];
                        appendArgs[3] = builder;
                        appendArgs[2] = localSeed;
                        appendArgs[1] = salt;
                        appendArgs[0] = state;
                        Map methodCache = RuntimeLoader.methodCache;
                        Object method = methodCache.get(1865008631);
                        if (method == null) {
                            Class type = (Class) RuntimeLoader.loadClass((android.os.Process.getThreadPriority(0)
                                    + 20 >> 6) + 41, (char) (ViewConfiguration.getScrollBarSize() >> 8),
                                    TextUtils.lastIndexOf("", '0', 0) + 183);
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod("", parameterTypes);
                            methodCache.put(1865008631, method);
                        }
                        appended = ((Method) method).invoke(null, appendArgs);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    // Each later character is encoded relative to the previous one, so previous
                    // must be primed before the loop.
                    state.previous = state.current;
                    byte[] bytes = encodedBytes;
                    if (bytes != null) {
                        int count = bytes.length;
                        byte[] decoded = new byte[count];
                        for (int j = 0; j < count; j++) {
                            int loopStep = stateB + 103;
                            stateA = loopStep % 128;
                            int parity = loopStep % 2;
                            // Same low-byte unmask as the length path, applied to every entry of a
                            // copy; encodedBytes itself is left unchanged.
                            decoded[j] = (byte) (int) (bytes[j] ^ 0xf0a445a3044a0a79L);
                        }
                        bytes = decoded;
                    }
                    // useBytes is 1 when a byte table exists. It chooses whether the loop reads
                    // encodedBytes or encodedChars.
                    int useBytes = (bytes != null ? 1 : 0) != 1 ? 0 : 1;
                    state.count = 1;
                    // Emits characters 2 through length, reading the chosen table backwards from
                    // state.index.
                    while ((state.count < length ? 98 : 60) == 98) {
                        int loopStep = stateB + 31;
                        stateA = loopStep % 128;
                        // The even-parity path is the one that appends a character and advances
                        // state.count.
                        if (loopStep % 2 == 0) {
                            if (useBytes != 0) {
                                byte value = (byte) (int) (encodedBytes[state.index--]
                                        ^ 0xf0a445a3044a0a79L);
                                // Characters are a running sum. If previous is 'A' (65) and
                                // ((value + shift) ^ mask) is 1, current becomes 'B' (66). A byte
                                // read is sign-extended before shift is added.
                                state.current = (char) (state.previous + ((byte) (value + shift) ^ mask));
                            } else {
                                short value = (short) (int) (encodedChars[state.index--]
                                        ^ 0xf0a445a3044a0a79L);
                                state.current = (char) (state.previous + ((short) (value + shift) ^ mask));
                            }
                            builder.append(state.current);
                            state.previous = state.current;
                            state.count++;
                            int after = stateB + 81;
                            stateA = after % 128;
                            int parity = after % 2;
                            continue;
                        }
                        try {
                            throw null;
                        } catch (Throwable thrown) {
                            throw thrown;
                        }
                    }
                }
                // The decoded text is returned through the caller's one-element array rather than
                // a return value.
                out[0] = builder.toString();
                return;
            }
            // Method.invoke wraps an exception thrown by the callee in InvocationTargetException,
            // so the cause is rethrown to surface the underlying error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves through sneakyThrow, so the method declares no
            // exceptions.
            throw sneakyThrow(thrown);
        }
    }

    final PayloadWriter open(Source3 source, boolean flag) {
        int nextStep = step + 113;
        counter = nextStep % 128;
        // The required flag value depends on the parity of step + 113. With step = 1, counter
        // becomes 114, which is even, so the source is accepted only when getFlags() returns 128.
        // On an odd parity the required value is 23369.
        if ((nextStep % 2 != 0 ? 9 : 93) != 9 ? 128 == source.getFlags() : 23369 == source.getFlags()) {
            // The source builds the payload itself from flag and this codec; validate then checks
            // its class before it is returned.
            PayloadWriter payload = validate(source.transform(flag, this));
            int after = counter + 109;
            step = after % 128;
            int parity = after % 2;
            return payload;
        }
        // When the flags do not match, these five values pick which stored message decodeMessage
        // rebuilds. The interned result becomes the exception text.
        byte mask = (byte) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        int length = View.resolveSizeAndState(0, 0, 0) - 51;
        int salt = 1348926719 - Color.alpha(0);
        int start = -1662862849 + View.MeasureSpec.getSize(0);
        short shift = (short) ((ViewConfiguration.getLongPressTimeout() >> 16) - 41);
        Object[] args = new Object[1];
        decodeMessage(mask, length, salt, start, shift, args);
        String msg = ((String) args[0]).intern();
        throw new IllegalStateException(msg);
    }

    final PayloadWriter fromBytes(byte[] bytes) throws IOException {
        int nextStep = step + 3;
        counter = nextStep % 128;
        // branch records the parity of step + 3. With step = 1 that is 4, so branch is 36.
        int branch = nextStep % 2 != 0 ? 85 : 36;
        int zero = 0;
        // The payload is parsed and checked by validate before any parity test, so a parse or
        // class failure is thrown first.
        PayloadWriter payload = validate(PayloadWriter.parse(bytes));
        if (branch == 85) {
            try {
                int trap = 68 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reads step again; validate may have changed it. With step = 1, after is 74, which is
        // even, so the payload is returned.
        int after = step + 73;
        counter = after % 128;
        if ((after % 2 == 0 ? 1 : zero) == 1) {
            return payload;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Every path throws. The arguments select a stored message, and the decoded text is thrown as
     * an IllegalStateException.
     */
    PayloadWriter fromSequence(Asn1Sequence sequence) {
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        byte mask = (byte) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
        int length = -59 - KeyEvent.keyCodeFromString("");
        long threadTime = SystemClock.currentThreadTimeMillis();
        int salt = 1348926721 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
        int start = -1662862888 - Color.alpha(0);
        short shift = (short) (93 - Color.red(0));
        Object[] args = new Object[1];
        decodeMessage(mask, length, salt, start, shift, args);
        String msg = ((String) args[0]).intern();
        throw new IllegalStateException(msg);
    }

    /**
     * Like fromSequence, this never produces a payload. It only decodes a message with its own
     * arguments and throws it.
     */
    PayloadWriter fromReader(ReflectiveCodec reader) {
        byte mask = (byte) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
        float distance = PointF.length(0.0F, 0.0F);
        int length = -61 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1);
        float minVolume = AudioTrack.getMinVolume();
        int salt = 1348926720 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int start = View.MeasureSpec.makeMeasureSpec(0, 0) - 1662862925;
        short shift = (short) (24 - ExpandableListView.getPackedPositionGroup(0L));
        Object[] args = new Object[1];
        decodeMessage(mask, length, salt, start, shift, args);
        String msg = ((String) args[0]).intern();
        throw new IllegalStateException(msg);
    }

    final PayloadWriter validate(PayloadWriter payload) {
        int nextCounter = step + 75;
        counter = nextCounter % 128;
        // The class check runs on the path where step + 75 is even. With step = 1 that is 76, so
        // counter becomes 76.
        if ((nextCounter % 2 != 0 ? 19 : 46) != 19) {
            // A null payload fails isInstance and reaches the error branch, where
            // payload.getClass() throws NullPointerException instead.
            if ((payloadClass.isInstance(payload) ? 1 : 0) == 1) {
                // After a successful check, step and counter are advanced again, so later calls
                // see updated parity.
                nextCounter = counter + 61;
                int updated = step = nextCounter % 128;
                int parity = nextCounter % 2;
                nextCounter = updated + 15;
                counter = nextCounter % 128;
                if (nextCounter % 2 != 0) {
                    try {
                        int trap = 0 / 0;
                        return payload;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return payload;
            }
            StringBuilder sb = new StringBuilder();
            byte mask = (byte) (TextUtils.indexOf("", '0', 0) + 1);
            int length = -80 - TextUtils.getOffsetBefore("", 0);
            int salt = 1348926719 - ImageFormat.getBitsPerPixel(0);
            int start = TextUtils.getTrimmedLength("") - 1662862943;
            short shift = (short) (15 - View.MeasureSpec.getSize(0));
            Object[] args = new Object[1];
            decodeMessage(mask, length, salt, start, shift, args);
            // The message is the decoded prefix followed by the runtime class name of the rejected
            // payload.
            String combined = sb.append(((String) args[0]).intern()).append(payload.getClass().getName()).toString();
            throw new IllegalStateException(combined);
        }
        payloadClass.isInstance(payload);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    ByteCodec(Class payloadClass, int length) {
        super(payloadClass);
        // The factory is created from the same length value given to this constructor; the payload
        // class itself goes to BaseLink.
        this.factory = (ObjectFactory) ObjectFactory.create(new Object[]{length}, -1998273956, 1998273956, length);
    }

    // Builds a short string from tableBytes; used as a reflective method name.
    private static void buildString(int count, byte seed, short step, Object[] args) {
        // Output length is 1 - 4 * count. With count 0, which both callers pass while tableOffset
        // is 5, size is 1, so the loop stores the starting value and returns before it reads
        // tableBytes.
        int pos = 3 - step * 2;
        int i = seed * 3 + 102;
        byte[] buffer = tableBytes;
        int size = 1 - count * 4;
        byte[] temp = new byte[size];
        int written = -1;
        int bound = size - 1;
        if (buffer == null) {
            i += -pos;
            written = -1;
        }
        while (true) {
            written++;
            pos++;
            // Each output byte is the running value; the following byte subtracts the next table
            // entry from it.
            temp[written] = (byte) i;
            if (written == bound) {
                // String(byte[], int) treats the second argument as the high byte of every char,
                // so each byte maps to one char with a zero high byte.
                args[0] = new String(temp, 0);
                return;
            }
            i += -buffer[pos];
        }
    }

    static void initTables() {
        // Called from the static initializer. It leaves tableBytes empty but non-null, which keeps
        // buildString on the path that needs no adjustment.
        tableBytes = new byte[]{};
        tableOffset = 5;
    }

    /**
     * Generic erasure makes the cast unchecked, so any Throwable escapes without a throws clause.
     * The RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
     * treats that path as ended.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

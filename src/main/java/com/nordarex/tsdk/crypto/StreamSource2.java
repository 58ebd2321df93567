/*
 * Reads a value whose content starts with a count of unused bits. contentStream consumes that
 * leading byte, checks it is 0 to 7, stores it for getPadBits and hands back the stream, while
 * loadedObject collects the stream's bytes into an Asn1OctetString. toPayloadWriter reaches
 * loadedObject through dispatch and getPrimitive, which turns an IOException into a
 * StateCauseException. Error text comes from decodeString, a sixteen-round cipher over char pairs
 * whose round steps are methods found by reflection and cached in ReflectionCache; decodeName
 * builds one such method name from a byte table. Two pairs of static counters steer branches and
 * keep a fixed parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class StreamSource2 implements BytesView {
    /**
     * Byte table for decodeName. initStatics, run first in the static block, assigns it, so after
     * class setup it is not null.
     */
    private static byte[] encodedBytes = null;
    private static int encodedBase = 0;
    /**
     * Written only by decodeString, each as the other plus an odd constant mod 128. From the start
     * values 0 and 1, decodeCounter stays even and decodeState odd, which fixes every branch in
     * that method.
     */
    private static int decodeCounter;
    private static int decodeState;
    /**
     * Same scheme for the instance methods: every write adds an odd constant to the other counter,
     * so callCounter stays even and callState odd, and each branch test below always comes out the
     * same way.
     */
    private static int callCounter;
    private static int callState;
    /**
     * Round keys for decodeString: cipherKey1 and cipherKey2 enter the mixing sums, while
     * cipherKey0 and cipherKey3 are passed to the reflected round method.
     */
    private static char cipherKey0;
    private static char cipherKey1;
    private static char cipherKey2;
    private static char cipherKey3;
    /**
     * Unused-bit count from the first content byte, in the range 0 to 7 once checkedStream accepts
     * it.
     */
    private int unusedBits = 0;
    /**
     * Every read in this class goes through this stream, so reads by one method move the position
     * seen by the others.
     */
    private final LengthLimitedInputStream stream;

    static {
        initStatics();
        decodeCounter = 0;
        decodeState = 1;
        callCounter = 0;
        callState = 1;
        cipherKey0 = '\u765f';
        cipherKey1 = '\u6767';
        cipherKey2 = '\u7b40';
        cipherKey3 = '\ub6e4';
    }

    // Entry point whose extra arguments only obscure the call.
    public static Object dispatch(Object[] args, int tag, int check, int hash) {
        return getPrimitive(args);
    }

    // Decodes an obfuscated string two chars at a time through reflectively resolved cipher rounds.
    private static void decodeString(String encoded, int length, Object[] out) {
        try {
            // With decodeCounter even, next is odd, so the first branch runs and a non-null
            // encoded becomes its char array.
            int next = decodeCounter + 43;
            decodeState = next % 128;
            Object source;
            if ((next % 2 == 0 ? 52 : 48) != 52) {
                if ((encoded != null ? 1 : 0) == 0) {
                    source = encoded;
                } else {
                    source = encoded.toCharArray();
                }
            } else {
                int isNull;
                try {
                    int unused = 94 / 0;
                    isNull = encoded != null ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (isNull == 1) {
                    source = encoded;
                } else {
                    source = encoded.toCharArray();
                }
            }
            char[] chars = (char[]) source;
            // The position lives in an IndexHolder so the reflected call at the end of each pair
            // can read and move it; this method itself only sets it to 0.
            IndexHolder holder = new IndexHolder();
            char[] result = new char[chars.length];
            holder.index = 0;
            char[] pair = new char[2];
            outer: while (true) {
                int index = holder.index;
                if (index < chars.length) {
                    // step is always even here, so the else branch reads chars[index] and
                    // chars[index + 1] and starts at round 0. The input must therefore have an
                    // even length, since each pass reads two chars.
                    int step = decodeState + 39;
                    decodeCounter = step % 128;
                    int parity = step % 2;
                    // sum starts at 58224 and falls by 40503 per round: 17721 after the first
                    // round and -22782 after the second, so later rounds mix in negative values.
                    int sum = 58224;
                    int round;
                    if (parity != 0) {
                        pair[0] = chars[index];
                        pair[1] = chars[index % 0];
                        round = 1;
                    } else {
                        pair[0] = chars[index];
                        index++;
                        pair[1] = chars[index];
                        round = 0;
                    }
                    Throwable error;
                    while (true) {
                        if (round < 16) {
                            int roundStep = decodeState + 123;
                            decodeCounter = roundStep % 128;
                            int roundParity = roundStep % 2;
                            char second = pair[1];
                            char first = pair[0];
                            // Precedence makes this (first + sum) ^ ((first << 4) + k), where k is
                            // the low 16 bits of cipherKey1 XORed with the long constant. shifted,
                            // cipherKey0 and pair[1] go to the round method with it.
                            int mixed = first + sum ^ (first << 4) + (char) (int) (cipherKey1 ^ 0x8c7f1b8cf2d29489L);
                            int shifted = first >>> 5;
                            char key0 = cipherKey0;
                            Map methodCache;
                            char decoded;
                            try {
                                Object[] callArgs = new Object[4];
                                callArgs[3] = (int) key0;
                                callArgs[2] = shifted;
                                callArgs[1] = mixed;
                                callArgs[0] = (int) second;
                                methodCache = ReflectionCache.methodCache;
                                // The round method is looked up once by reflection, with four int
                                // parameters, from the class ReflectionCache.loadClass returns. It
                                // is stored under a fixed int key that the second half-round
                                // reuses.
                                Object method = methodCache.get(278554171);
                                if (method == null) {
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class cipherClass = (Class) ReflectionCache.loadClass((elapsedCpuTime < 0L ? -1
                                            : elapsedCpuTime == 0L ? 0 : 1) + 42,
                                            (char) (52893 - (convertQuartSecToDecDegrees > 0.0 ? 1
                                            : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)),
                                            339 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                    Class[] paramTypes = new Class[4];
                                    Class<Integer> intType = int.class;
                                    paramTypes[0] = intType;
                                    paramTypes[1] = intType;
                                    paramTypes[2] = intType;
                                    paramTypes[3] = intType;
                                    method = cipherClass.getMethod("", paramTypes);
                                    methodCache.put(278554171, method);
                                }
                                // A reflection failure is kept in error and ends the round loop;
                                // the code after that loop rethrows it.
                                decoded = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break;
                            }
                            // The new pair[1] feeds the second half-round at once, so the two
                            // halves must run in this order.
                            pair[1] = decoded;
                            char firstValue = pair[0];
                            int mixedSecond = decoded + sum ^ (decoded << 4) + (char) (int) (cipherKey2 ^ 0x8c7f1b8cf2d29489L);
                            int shiftedSecond = decoded >>> 5;
                            char key3 = cipherKey3;
                            char decodedSecond;
                            try {
                                Object[] callArgs = new Object[4];
                                callArgs[3] = (int) key3;
                                callArgs[2] = shiftedSecond;
                                callArgs[1] = mixedSecond;
                                callArgs[0] = (int) firstValue;
                                Object method = methodCache.get(278554171);
                                if (method == null) {
                                    int classId = 42 - TextUtils.indexOf("", '0', 0, 0);
                                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                    Class cipherClass = (Class) ReflectionCache.loadClass(classId,
                                            (char) (52893
                                            - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)),
                                            339 - TextUtils.indexOf("", "", 0, 0));
                                    Class[] paramTypes = new Class[4];
                                    Class<Integer> intType = int.class;
                                    paramTypes[0] = intType;
                                    paramTypes[1] = intType;
                                    paramTypes[2] = intType;
                                    paramTypes[3] = intType;
                                    method = cipherClass.getMethod("", paramTypes);
                                    methodCache.put(278554171, method);
                                }
                                decodedSecond = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break;
                            }
                            pair[0] = decodedSecond;
                            sum -= 40503;
                            round++;
                            continue;
                        }
                        // After 16 rounds both chars go to result at the pair's starting index,
                        // because holder.index has not moved during the rounds.
                        int resultIndex = holder.index;
                        result[resultIndex] = pair[0];
                        result[resultIndex + 1] = pair[1];
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = holder;
                            callArgs[0] = holder;
                            Map methodCache = ReflectionCache.methodCache;
                            // The advancing method takes two Objects and receives the holder
                            // twice; its name comes from decodeName. This method never changes
                            // holder.index after the start, so the outer loop moves on only if
                            // that call moves it.
                            Object method = methodCache.get(575768547);
                            if (method == null) {
                                int classId = Color.alpha(0) + 39;
                                float minVolume = AudioTrack.getMinVolume();
                                Class advanceClass = (Class) ReflectionCache.loadClass(classId,
                                        (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                        1788 - AndroidCharacter.getMirror('0'));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] nameOut = new Object[1];
                                decodeName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                method = advanceClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                methodCache.put(575768547, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            continue outer;
                        } catch (Throwable thrown) {
                            error = thrown;
                        }
                        break;
                    }
                    // Reflection wraps an error thrown by the target in an exception whose cause
                    // is the real error, so the cause is rethrown when present.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // The output is cut to length, so the input must hold at least that many chars.
                String decodedString = new String(result, 0, length);
                // end is odd because decodeCounter stays even, so the string is returned through
                // out[0].
                int end = decodeCounter + 31;
                decodeState = end % 128;
                if (end % 2 != 0) {
                    out[0] = decodedString;
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        } catch (Throwable t) {
            // Every failure, checked or not, leaves through rethrow without being wrapped.
            throw rethrow(t);
        }
    }

    // Loads the object and turns a read failure into an unchecked exception.
    private static Object getPrimitive(Object[] args) {
        // args[0] must be a StreamSource2, or the cast fails.
        StreamSource2 parser = (StreamSource2) args[0];
        int next = callCounter + 19;
        callState = next % 128;
        // callCounter stays even, so next is odd and branch is 71, which returns loadedObject's
        // result through the labelled break.
        int branch = next % 2 == 0 ? 44 : 71;
        PayloadWriter loaded;
        done: {
            try {
                if (branch == 71) {
                    loaded = parser.loadedObject();
                    break done;
                }
                parser.loadedObject();
            } catch (IOException e) {
                // The message is the decoded prefix followed by the IOException's own message, and
                // the IOException is kept as the cause.
                StringBuilder builder = new StringBuilder();
                int length = KeyEvent.normalizeMetaState(0) + 45;
                Object[] out = new Object[1];
                decodeString("",
                        length, out);
                String message = builder.append(((String) out[0]).intern()).append(e.getMessage()).toString();
                throw new StateCauseException(message, e);
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int after = callCounter + 11;
        callState = after % 128;
        int afterParity = after % 2;
        return loaded;
    }

    // Reads the leading unused-bits byte and checks it against the remaining length.
    private InputStream checkedStream() throws IOException {
        int next = callCounter + 35;
        callState = next % 128;
        int parity = next % 2;
        // Worked case: with 3 bytes remaining and a first byte of 5, unusedBits becomes 5 and the
        // stream comes back with 2 content bytes left. An empty stream throws at the end, since
        // the count byte is required.
        int remaining = this.stream.getRemaining();
        if (remaining > 0) {
            int read = this.stream.read();
            unusedBits = read;
            // A count of 0 is accepted even as the only byte. A nonzero count needs at least one
            // content byte after it and may be at most 7, since a byte holds eight bits.
            if ((read > 0 ? 85 : 73) != 73) {
                if (remaining < 2) {
                    int length = 39 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                    Object[] out = new Object[1];
                    decodeString("",
                            length, out);
                    String message = ((String) out[0]).intern();
                    throw new IllegalStateException(message);
                }
                if (read > 7) {
                    int length = 47 - TextUtils.indexOf("", '0');
                    Object[] out = new Object[1];
                    decodeString("",
                            length, out);
                    String message = ((String) out[0]).intern();
                    throw new IllegalStateException(message);
                }
            }
            // The same stream is returned, now past the count byte, so each call consumes one more
            // byte.
            LengthLimitedInputStream source = this.stream;
            int after = callCounter + 103;
            callState = after % 128;
            int afterParity = after % 2;
            return source;
        }
        int length = ExpandableListView.getPackedPositionType(0L) + 30;
        Object[] out = new Object[1];
        decodeString("",
                length, out);
        String message = ((String) out[0]).intern();
        throw new IllegalStateException(message);
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Reaches loadedObject through getPrimitive, so a read failure shows up as an unchecked
        // StateCauseException instead of an IOException.
        return (PayloadWriter) dispatch(new Object[]{this}, -745249748, 745249748,
                System.identityHashCode(this));
    }

    @Override
    public final PayloadWriter loadedObject() throws IOException {
        // With callState odd, next is even, so the first branch runs. after is also even, so
        // octetString is returned.
        int next = callState + 51;
        callCounter = next % 128;
        if ((next % 2 != 0 ? 77 : 30) != 77) {
            LengthLimitedInputStream source = this.stream;
            // Wraps the bytes that LengthLimitedInputStream.toByteArray returns for this stream as
            // the contents of an Asn1OctetString.
            Asn1OctetString octetString = Asn1OctetString.fromContents((byte[]) LengthLimitedInputStream.toByteArray(
                    new Object[]{source}, 466982093, -466982093, System.identityHashCode(source)));
            int after = callState + 41;
            callCounter = after % 128;
            if ((after % 2 != 0 ? 17 : 30) == 30) {
                return octetString;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        LengthLimitedInputStream source = this.stream;
        Asn1OctetString.fromContents((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{source}, 466982093,
                -466982093, System.identityHashCode(source)));
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int getPadBits() {
        int state = StreamSource2.callState;
        int next = state + 49;
        callCounter = next % 128;
        int parity = next % 2;
        // Until contentStream has run, this is the initial 0, so callers must read the content
        // stream before asking for the pad bits.
        int unusedBits = this.unusedBits;
        int after = state + 115;
        callCounter = after % 128;
        int afterParity = after % 2;
        return unusedBits;
    }

    @Override
    public final InputStream contentStream() throws IOException {
        int next = callState + 39;
        callCounter = next % 128;
        int parity = next % 2;
        // Every call goes through checkedStream and so reads and checks another leading byte; call
        // it once per value.
        InputStream stream = checkedStream();
        int after = callState + 65;
        callCounter = after % 128;
        int afterParity = after % 2;
        return stream;
    }

    /**
     * Package-private; the stream is kept as given, and every read in this class goes through it.
     */
    StreamSource2(LengthLimitedInputStream stream) {
        this.stream = stream;
    }

    // Rebuilds a method name from the encoded byte table.
    private static void decodeName(short offset, byte start, int count, Object[] out) {
        byte[] source = encodedBytes;
        // Worked case from the only call: offset, start and count are 0, so value is 110, position
        // 4, size 1 and last 0. The loop writes 110 and returns before it indexes the table.
        int value = 110 - offset * 2;
        int position = start * 4 + 4;
        int size = count * 3 + 1;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int written;
        // A null table turns value into last - value and skips one position. After initStatics the
        // table is set, so the other branch runs.
        if (source == null) {
            value = -value + last;
            position++;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            bytes[written] = (byte) value;
            int nextWritten = written + 1;
            if (written == last) {
                // String(byte[], int) with high byte 0 turns each byte into one char.
                out[0] = new String(bytes, 0);
                return;
            }
            // Each later byte is the previous value minus the table byte at position, read forward
            // one step at a time.
            value = -source[position] + value;
            position++;
            written = nextWritten;
        }
    }

    static void initStatics() {
        // Runs from the static block before the counters and keys are set; decodeName reads
        // encodedBytes from here.
        encodedBytes = new byte[]{};
        encodedBase = 228;
    }

    /**
     * The unchecked cast to an erased type lets checked Throwables from decodeString escape
     * without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

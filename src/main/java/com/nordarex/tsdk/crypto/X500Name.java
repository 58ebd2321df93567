/*
 * Wraps one payload, which is either a TextCodec or a Reference2, and exposes it as a name.
 * asString and toString return its text through formatText or getName, getDate returns a date
 * through parseDate or Reference2.getDate, and toPayloadWriter returns the payload itself. wrap
 * turns an arbitrary object into an instance, and the constructor rejects any other payload type.
 * Exception messages are produced by decodeString, which maps an index array through a character
 * table and subtracts a key obtained from static methods looked up reflectively and cached in
 * ReflectionCache.methods. Most methods also advance shared static counters modulo 128, and their
 * parity selects the branch taken.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

/**
 * The only instance state is payload; every other field is static and shared by all instances and
 * threads without synchronization.
 */
public final class X500Name extends Asn1Encodable implements Decodable {
    /**
     * Source bytes read by unscrambleString; assigned by initStatics before anything else in the
     * static initializer.
     */
    private static byte[] encodedBytes;
    private static int encodedOffset;
    /**
     * These four counters are each kept in 0..127 by the % 128 updates, and their parity picks
     * branches in later calls.
     */
    private static int sequenceA;
    private static int sequenceB;
    private static int sequenceIndex;
    private static int sequenceNext;
    // Selects the char-based decoding path of decodeString.
    private static boolean flagChars;
    // Selects the byte-based decoding path of decodeString.
    private static boolean flagBytes;
    /**
     * Passed as the single int argument to the reflectively resolved method whose Integer result
     * becomes key in decodeString.
     */
    private static int seedValue;
    /**
     * Character table indexed by decodeString; whenever it is non-null, each entry is first
     * remapped through a reflectively resolved char(int) method.
     */
    private static char[] alphabet;
    /**
     * Set once by the constructor, which guarantees it is a TextCodec or a Reference2, so the
     * casts in asString and getDate hold.
     */
    private PayloadWriter payload;

    static {
        // Runs first so that encodedBytes exists before any static method can call
        // unscrambleString.
        initStatics();
        X500Name.sequenceA = 0;
        X500Name.sequenceB = 1;
        X500Name.sequenceIndex = 0;
        X500Name.sequenceNext = 1;
        flagChars = true;
        flagBytes = true;
        seedValue = 1517326920;
        alphabet = new char[]{};
    }

    // Decodes an obfuscated string into result[0], using reflectively resolved helpers.
    private static void decodeString(String charSource, String byteSource, int[] codes, int offset, Object[] result) {
        try {
            // byteSource is turned into ISO-8859-1 bytes only when it is non-null; otherwise bytes
            // stays null and only the other decoding paths can use their input.
            Object source = byteSource;
            int counter = sequenceB + 41;
            sequenceA = counter % 128;
            if (counter % 2 != 0) {
                try {
                    int trap = 40 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (byteSource != null) {
                    source = byteSource.getBytes("ISO-8859-1");
                }
            } else if ((byteSource != null ? 88 : 99) != 99) {
                source = byteSource.getBytes("ISO-8859-1");
            }
            byte[] bytes = (byte[]) source;
            char[] chars = (char[]) (charSource != null ? charSource.toCharArray() : charSource);
            // state carries index and length between this loop and the reflectively invoked step
            // method, which receives state as both of its arguments.
            DecodeState state = new DecodeState();
            char[] table = X500Name.alphabet;
            Throwable error;
            // Every failed reflective call breaks out of this block with error set, and the
            // handler after it rethrows the underlying cause.
            decode: {
                // Each table entry is passed through a static char(int) method, resolved once and
                // cached under 437526885, so later calls skip the class load.
                if (table != null) {
                    int tableCounter = sequenceA + 19;
                    sequenceB = tableCounter % 128;
                    int parity = tableCounter % 2;
                    int length = table.length;
                    char[] mapped = new char[length];
                    for (int index = 0; (index < length ? 71 : 8) == 71; index++) {
                        char entry = table[index];
                        char charValue;
                        try {
                            Object[] args = {(int) entry};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(437526885);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((android.os.Process.myPid()
                                        >> 22) + 51, (char) ((android.os.Process.myTid() >> 22) + 15254),
                                        424 - TextUtils.getTrimmedLength(""));
                                byte nameSeed = (byte) 3;
                                byte nameLength = (byte) (nameSeed - 3);
                                Object[] name = new Object[1];
                                // Every call in this class passes lengthKey 0, so unscrambleString
                                // returns a one-character name taken directly from 106 minus the
                                // seed, without reading encodedBytes.
                                unscrambleString(nameSeed, nameLength, (byte) nameLength, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(437526885, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break decode;
                        }
                        mapped[index] = charValue;
                    }
                    table = mapped;
                }
                // The key is computed once per call from seedValue by a static int(int) method
                // cached under -1505531103, and it is subtracted from every output char.
                int seed = X500Name.seedValue;
                int key;
                try {
                    Object[] args = {seed};
                    Map methods = ReflectionCache.methods;
                    Object method = methods.get(-1505531103);
                    if (method == null) {
                        int classId = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 42;
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        Class type = (Class) ReflectionCache.loadClass(classId,
                                (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                - 1), 1152 - Color.blue(0));
                        byte nameSeed = (byte) 0;
                        byte nameLength = (byte) nameSeed;
                        Object[] name = new Object[1];
                        unscrambleString(nameSeed, nameLength, (byte) nameLength, name);
                        method = type.getMethod((String) name[0], int.class);
                        methods.put(-1505531103, method);
                    }
                    key = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    error = e1;
                    break decode;
                }
                // Byte path: output char i comes from bytes[length - 1 - i], so the input is read
                // in reverse; for three bytes, i = 0 reads bytes[2] and i = 2 reads bytes[0], each
                // shifted by +offset before the table lookup.
                if (flagBytes) {
                    char[] decoded = new char[state.length = bytes.length];
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        int end = state.length;
                        if (index >= end) {
                            break;
                        }
                        int loopCounter = sequenceB + 77;
                        sequenceA = loopCounter % 128;
                        int parity = loopCounter % 2;
                        end--;
                        // end was decremented to length - 1, so end - index walks from the last
                        // input element toward the first.
                        decoded[index] = (char) (table[bytes[end - index]
                                + offset] - key);
                        try {
                            // Nothing in this loop increments state.index, so the loop advances
                            // only through the method invoked here, cached under 1644889849.
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1644889849);
                            if (method == null) {
                                int classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 33;
                                char classKey = (char) (Color.alpha(0) + 60900);
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                        (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                        + 1227);
                                byte nameSeed = (byte) 2;
                                byte nameLength = (byte) (nameSeed - 2);
                                Object[] name = new Object[1];
                                unscrambleString(nameSeed, nameLength, (byte) nameLength, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break decode;
                        }
                        int nextCounter = sequenceA + 65;
                        sequenceB = nextCounter % 128;
                        int nextParity = nextCounter % 2;
                    }
                    result[0] = new String(decoded);
                    return;
                }
                // Char path: the same reverse walk as the byte path, except that offset is
                // subtracted from each char before the table lookup.
                if (flagChars) {
                    char[] decoded = new char[state.length = chars.length];
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        int end = state.length;
                        // The 1/90 ternary is only a test of index < end; once every position is
                        // filled, the result is stored and the method returns.
                        if ((index < end ? 1 : 90) != 1) {
                            result[0] = new String(decoded);
                            return;
                        }
                        end--;
                        decoded[index] = (char) (table[chars[end - index]
                                - offset] - key);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1644889849);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getMinimumFlingVelocity()
                                        >> 16) + 33, (char) (60900 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                                        1227 - ImageFormat.getBitsPerPixel(0));
                                byte nameSeed = (byte) 2;
                                byte nameLength = (byte) (nameSeed - 2);
                                Object[] name = new Object[1];
                                unscrambleString(nameSeed, nameLength, (byte) nameLength, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break decode;
                        }
                    }
                }
                // Reached only when both flags are false; this path advances position itself
                // rather than through the reflective step method.
                char[] decoded = new char[state.length = codes.length];
                int position = 0;
                while (true) {
                    // Writing position back into state keeps state.index equal to the current
                    // position, as the other two paths expect.
                    state.index = position;
                    position = state.index;
                    int end = state.length;
                    if (position >= end) {
                        break;
                    }
                    end--;
                    decoded[position] = (char) (table[codes[end - position] - offset] - key);
                    position++;
                }
                result[0] = new String(decoded);
                return;
            }
            // Method.invoke wraps failures in InvocationTargetException, so the original cause is
            // thrown when one is present.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // rethrow lets checked exceptions escape this method unchanged, without wrapping or a
            // throws clause.
            throw rethrow(undeclared);
        }
    }

    // Static entry point used by toString().
    public static Object dispatch(Object[] args, int dispatchId, int dispatchKey, int hash) {
        // args[0] must be an X500Name; the result is simply its asString text.
        X500Name name = (X500Name) args[0];
        int counter = sequenceIndex + 43;
        sequenceNext = counter % 128;
        int parity = counter % 2;
        String text = name.asString();
        int nextCounter = sequenceNext + 91;
        sequenceIndex = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return text;
    }

    @Override
    public final String toString() {
        // Passes this as args[0] so that dispatch can call asString on it.
        return (String) dispatch(new Object[]{this}, -1721898753, 1721898753,
                System.identityHashCode(this));
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Only updates the shared counters and returns the stored payload as is.
        int counter = X500Name.sequenceIndex;
        int next = counter + 103;
        sequenceNext = next % 128;
        int parity = next % 2;
        PayloadWriter current = this.payload;
        int nextCounter = counter + 49;
        sequenceNext = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return current;
    }

    public final Date getDate() {
        int counter = X500Name.sequenceIndex;
        int next = counter + 121;
        sequenceNext = next % 128;
        int parity = next % 2;
        Throwable error;
        failed: {
            fromReference: {
                fromCodec: {
                    boolean isCodec;
                    try {
                        if (false) {
                            throw (ParseException) null;
                        }
                        // The 55/23 ternary is true when parity is odd; on that path a TextCodec
                        // payload goes to parseDate and any other payload to Reference2.getDate.
                        if ((parity == 0 ? 55 : 23) != 55) {
                            if (payload instanceof TextCodec) {
                                break fromCodec;
                            }
                            break fromReference;
                        }
                        isCodec = payload instanceof TextCodec;
                    } catch (ParseException e1) {
                        error = e1;
                        break failed;
                    }
                    int branch;
                    try {
                        try {
                            if (false) {
                                throw (ParseException) null;
                            }
                            int trap = 57 / 0;
                            branch = isCodec ? 75 : 62;
                        } catch (ParseException e1) {
                            error = e1;
                            break failed;
                        }
                    } catch (Throwable e1) {
                        throw e1;
                    }
                    if (branch == 62) {
                        break fromReference;
                    }
                }
                counter += 41;
                sequenceNext = counter % 128;
                int codecParity = counter % 2;
                try {
                    // parseDate can throw ParseException, which is caught and turned into an
                    // IllegalStateException below.
                    return ((TextCodec) payload).parseDate();
                } catch (ParseException e1) {
                    error = e1;
                    break failed;
                }
            }
            Date date;
            try {
                // The constructor accepts only TextCodec or Reference2 payloads, so a payload that
                // is not a TextCodec can be cast to Reference2 here.
                date = ((Reference2) payload).getDate();
            } catch (ParseException e1) {
                error = e1;
                break failed;
            }
            int nextCounter = sequenceNext + 9;
            X500Name.sequenceIndex = nextCounter % 128;
            int nextParity = nextCounter % 2;
            return date;
        }
        // The exception message is the decoded prefix followed by the ParseException message.
        StringBuilder builder = new StringBuilder();
        int offset = 127 - KeyEvent.normalizeMetaState(0);
        Object[] decoded = new Object[1];
        decodeString(null, "",
                null, offset, decoded);
        String message = builder.append(((String) decoded[0]).intern()).append(error.getMessage()).toString();
        throw new IllegalStateException(message);
    }

    public final String asString() {
        int next = sequenceNext + 9;
        sequenceIndex = next % 128;
        // The 73/10 ternary selects this branch when next is even.
        if ((next % 2 != 0 ? 73 : 10) == 10) {
            PayloadWriter current = this.payload;
            if (current instanceof TextCodec) {
                // A TextCodec payload supplies its own formatted text; any other payload is read
                // through Reference2.getName.
                return ((TextCodec) current).formatText();
            }
            String text = ((Reference2) current).getName();
            int nextCounter = sequenceIndex + 51;
            sequenceNext = nextCounter % 128;
            int nextParity = nextCounter % 2;
            return text;
        }
        boolean isCodec = this.payload instanceof TextCodec;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static X500Name wrap(Object obj) {
        int next = sequenceIndex + 111;
        sequenceNext = next % 128;
        // On this branch, a null argument and an existing X500Name are both returned unchanged by
        // the cast below.
        if (next % 2 != 0) {
            if (obj != null && (obj instanceof X500Name ? 0 : 1) == 1) {
                if (obj instanceof TextCodec) {
                    TextCodec codec = (TextCodec) obj;
                    // Each TextCodec or Reference2 argument gets a new wrapper; wrap does not
                    // reuse earlier instances.
                    return new X500Name(codec);
                }
                if (obj instanceof Reference2) {
                    Reference2 reference = (Reference2) obj;
                    X500Name name = new X500Name(reference);
                    int nextCounter = sequenceIndex + 97;
                    sequenceNext = nextCounter % 128;
                    // The 71/11 ternary returns the new wrapper when nextCounter is odd.
                    if ((nextCounter % 2 == 0 ? 71 : 11) != 71) {
                        return name;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                StringBuilder builder = new StringBuilder();
                int offset = (android.os.Process.myPid() >> 22) + 127;
                Object[] decoded = new Object[1];
                decodeString(null, "",
                        null, offset, decoded);
                // Any other type is rejected, and its class name is appended to the decoded
                // message prefix.
                String message = builder.append(((String) decoded[0]).intern()).append(obj.getClass().getName()).toString();
                throw new IllegalArgumentException(message);
            }
            return (X500Name) obj;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private X500Name(PayloadWriter ref) {
        // Enforces the payload invariant that asString and getDate depend on; any other type
        // throws IllegalArgumentException.
        if (!(ref instanceof TextCodec) && !(ref instanceof Reference2)) {
            int offset = Color.alpha(0) + 127;
            Object[] decoded = new Object[1];
            decodeString(null, "",
                    null, offset, decoded);
            String message = ((String) decoded[0]).intern();
            throw new IllegalArgumentException(message);
        }
        this.payload = ref;
    }

    // Builds a short name from encodedBytes into result[0].
    private static void unscrambleString(int seed, int lengthKey, byte offsetKey, Object[] result) {
        // position starts at 4 - 3 * offsetKey, and length is 1 - 3 * lengthKey; with lengthKey 0
        // the output holds a single byte and the loop ends after its first write.
        int position = 4 - offsetKey * 3;
        int value = 106 - seed;
        byte[] source = encodedBytes;
        int length = 1 - lengthKey * 3;
        byte[] output = new byte[length];
        int last = length - 1;
        int index;
        // When encodedBytes is null, the first value is reduced by the start position and reading
        // begins one byte further on.
        if (source == null) {
            value += -position;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            output[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // The hibyte constructor sets each char's high byte to 0, so each char equals its
                // byte value masked to 0..255.
                result[0] = new String(output, 0);
                return;
            }
            // Each later byte equals the previous byte minus the next source byte, so the output
            // is a running difference over encodedBytes.
            value += -source[position];
            position++;
            index = nextIndex;
        }
    }

    /**
     * Package-private and also called from the static initializer; it assigns the encoded source
     * bytes and encodedOffset.
     */
    static void initStatics() {
        encodedBytes = new byte[]{};
        encodedOffset = 24;
    }

    // Throws any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets any Throwable escape without a declaration, and the
        // RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}

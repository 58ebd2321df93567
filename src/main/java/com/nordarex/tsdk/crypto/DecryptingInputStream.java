/*
 * Joins the streams of a source's consecutive elements into one InputStream that reads like a
 * single stream. Both read methods open the first element's stream on demand through nextStream,
 * drain it, and then move on to the next element until the source returns null. The current and
 * first fields together record whether reading has not started, is in progress, or has finished.
 * decryptString and decodeName build the text of the IOException raised for an element that is not
 * a StreamSource, resolving helper methods by reflection and caching them in
 * ReflectionCache.methods.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Reads the streams of the consecutive elements of a source as one continuous stream.
 */
final class DecryptingInputStream extends InputStream {
    /**
     * Bytes that decodeName reads after its first output byte. initStatics sets it to an empty
     * array, not null.
     */
    private static byte[] encodedBytes;
    private static int initSeed;
    // Counters that only drive control-flow checks.
    private static int cursorA;
    private static int cursorB;
    private static int indexA;
    private static int indexB;
    private static char keyChar;
    private static char[] keyChars;
    /**
     * Stream of the element being read. It is null both before the first element is opened and
     * after the last one ends; the first field tells these two cases apart.
     */
    private InputStream current;
    /**
     * Stays true until the first stream is opened. When current is null and this is false, the
     * source is exhausted, so both read methods return -1 without asking the source again.
     */
    private boolean first = true;
    /**
     * Supplies the elements in order; nextElement returning null marks the end of the sequence.
     */
    private final Source2 source;

    static {
        // Runs before the assignments below, so encodedBytes and initSeed are set before the
        // counters and key fields.
        initStatics();
        cursorA = 0;
        cursorB = 1;
        indexA = 0;
        indexB = 1;
        keyChar = '\u59cd';
        // With an empty table, the mapping loop in decryptString does nothing and table becomes an
        // empty array.
        keyChars = new char[]{};
    }

    // Decodes an obfuscated string and stores it in out[0].
    private static void decryptString(byte offset, String encoded, int length, Object[] out) {
        // The whole body sits in one try so that any Throwable, checked or not, leaves through
        // rethrow without a throws clause. A null encoded string stays null through the conversion
        // below.
        try {
            int step = cursorB + 99;
            cursorA = step % 128;
            Object charsObject;
            // The parity of the counter sum only picks between two branches that both turn encoded
            // into its char array.
            if (step % 2 != 0) {
                int marker;
                try {
                    int unused = 38 / 0;
                    marker = encoded != null ? 4 : 22;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker == 22) {
                    charsObject = encoded;
                } else {
                    charsObject = encoded.toCharArray();
                }
            } else if (encoded == null) {
                charsObject = encoded;
            } else {
                charsObject = encoded.toCharArray();
            }
            char[] input = (char[]) charsObject;
            // Holds the shared working fields (index, first and second chars, rows, columns) that
            // are passed by reference to the reflected helpers and read back after each call.
            CipherState state = new CipherState();
            char[] table = keyChars;
            Throwable failure;
            decode: {
                // Maps every table char through the reflected int-to-char method. The result goes
                // into a new array, so the static keyChars is never changed.
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    int position = 0;
                    while (position < tableLength) {
                        int check = cursorA + 71;
                        cursorB = check % 128;
                        if ((check % 2 == 0 ? 12 : 49) != 49) {
                            char tableChar = table[position];
                            char mapped;
                            try {
                                Object[] args = {(int) tableChar};
                                Map methods = ReflectionCache.methods;
                                // Looks up the cached Method under a fixed integer key. On a miss
                                // it loads the owner class with ReflectionCache.loadClass, builds
                                // the method name with decodeName, resolves a public method taking
                                // one int, and caches it so later calls skip the lookup.
                                Object method = methods.get(-2089971396);
                                if (method == null) {
                                    int classIndex = 38 - Color.red(0);
                                    char classKey = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 58892);
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class owner = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                            2038 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
                                    byte zero = (byte) 0;
                                    byte seed = (byte) (zero + 2);
                                    Object[] name = new Object[1];
                                    decodeName(zero, seed, (byte) (seed - 2), name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    methods.put(-2089971396, method);
                                }
                                // Invoked with a null receiver, so the method must be static; the
                                // returned Character is unboxed into the mapped value.
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                // The labelled break skips straight to the exception-unwrapping
                                // code after the decode block.
                                failure = e;
                                break decode;
                            }
                            decodedTable[position] = mapped;
                            position /= 0;
                            continue;
                        }
                        char tableChar = table[position];
                        char mapped;
                        try {
                            Object[] args = {(int) tableChar};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(-2089971396);
                            if (method == null) {
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class owner = (Class) ReflectionCache.loadClass((elapsedCpuTime < 0L ? -1
                                        : elapsedCpuTime == 0L ? 0 : 1) + 37,
                                        (char) (58892 - TextUtils.getOffsetBefore("", 0)),
                                        2037 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                byte zero = (byte) 0;
                                byte seed = (byte) (zero + 2);
                                Object[] name = new Object[1];
                                decodeName(zero, seed, (byte) (seed - 2), name);
                                method = owner.getMethod((String) name[0], int.class);
                                methods.put(-2089971396, method);
                            }
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decodedTable[position] = mapped;
                        position++;
                    }
                    // From here on, the grid lookups use the mapped copy.
                    table = decodedTable;
                }
                // The key char goes through the same mapping, and its value serves as the grid
                // width (keyValue) in every row*keyValue+column index below.
                char key = keyChar;
                char keyValue;
                try {
                    Object[] args = {(int) key};
                    Map methods = ReflectionCache.methods;
                    Object method = methods.get(-2089971396);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0) + 39,
                                (char) (TextUtils.indexOf("", "") + 58892),
                                2037 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                        byte zero = (byte) 0;
                        byte seed = (byte) (zero + 2);
                        Object[] name = new Object[1];
                        decodeName(zero, seed, (byte) (seed - 2), name);
                        method = owner.getMethod((String) name[0], int.class);
                        methods.put(-2089971396, method);
                    }
                    keyValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // The output length comes from the length parameter, not from the encoded string,
                // so input must hold at least length chars.
                char[] output = new char[length];
                int pairLength;
                // For an odd length the last char has no partner, so it only has offset
                // subtracted. For example, length 7 gives pairLength 6, and index 6 is handled
                // here.
                if (length % 2 != 0) {
                    pairLength = length - 1;
                    output[pairLength] = (char) (input[pairLength] - offset);
                } else {
                    pairLength = length;
                }
                // The pair loop runs only when there are at least two chars to pair.
                if ((pairLength > 1 ? 72 : 11) == 72) {
                    int check = cursorA + 33;
                    cursorB = check % 128;
                    if (check % 2 == 0) {
                        state.index = 1;
                    } else {
                        state.index = 0;
                    }
                    while (true) {
                        int index = state.index;
                        // Pairs are taken two chars at a time; state.index advances by 2 at the
                        // end of each pass.
                        if ((index < pairLength ? 97 : 64) == 64) {
                            break;
                        }
                        int pairCheck = cursorB + 23;
                        cursorA = pairCheck % 128;
                        if (pairCheck % 2 != 0
                                ? (state.first = input[index])
                                == (state.second = input[index + 0])
                                : (state.first = input[index])
                                == (state.second = input[index + 1])) {
                            // A pair of identical chars is not looked up in the grid; each char
                            // only has offset subtracted. The index++ changes only this local
                            // copy, not state.index.
                            output[index] = (char) (state.first - offset);
                            index++;
                            output[index] = (char) (state.second - offset);
                        } else {
                            Map methods;
                            int columnResult;
                            try {
                                // The reflected helper receives the shared state several times,
                                // interleaved with keyValue, in the exact order of the 13-entry
                                // parameter array below. The branches that follow read the row and
                                // column fields of state after this call.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) keyValue;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) keyValue;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) keyValue;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) keyValue;
                                args[1] = state;
                                args[0] = state;
                                methods = ReflectionCache.methods;
                                Object method = methods.get(-2029485309);
                                if (method == null) {
                                    int classIndex = 48 - Color.green(0);
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class owner = (Class) ReflectionCache.loadClass(classIndex,
                                            (char) (1
                                            - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                            2728 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                    byte zero = (byte) 0;
                                    byte seed = (byte) (zero + 1);
                                    Object[] name = new Object[1];
                                    decodeName(zero, seed, (byte) (seed - 1), name);
                                    String methodName = (String) name[0];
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
                                    method = owner.getMethod(methodName, parameterTypes);
                                    methods.put(-2029485309, method);
                                }
                                columnResult = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            int firstColumn = state.firstColumn;
                            // When the helper's result equals state.firstColumn, a second
                            // reflected helper supplies the first grid index. The second index is
                            // secondRow*keyValue + firstColumn; for example, secondRow 2,
                            // firstColumn 1 and keyValue 5 give 11.
                            if (columnResult == firstColumn) {
                                int columnCheck = cursorB + 113;
                                cursorA = columnCheck % 128;
                                int columnParity = columnCheck % 2;
                                int firstIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) keyValue;
                                    args[8] = state;
                                    args[7] = (int) keyValue;
                                    args[6] = (int) keyValue;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) keyValue;
                                    args[2] = (int) keyValue;
                                    args[1] = state;
                                    args[0] = state;
                                    // Uses the same cache map as the previous helper, under its
                                    // own integer key, with an 11-parameter signature whose int
                                    // and Object positions must match args.
                                    Object method = methods.get(1124461150);
                                    if (method == null) {
                                        int classIndex = TextUtils.getOffsetBefore("", 0) + 53;
                                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                        Class owner = (Class) ReflectionCache.loadClass(classIndex,
                                                (char) ((zoomControlsTimeout < 0L ? -1
                                                : zoomControlsTimeout == 0L ? 0 : 1) - 1), 1053 - Color.alpha(0));
                                        byte zero = (byte) 0;
                                        byte seed = (byte) zero;
                                        Object[] name = new Object[1];
                                        decodeName(zero, seed, (byte) seed, name);
                                        String methodName = (String) name[0];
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
                                        method = owner.getMethod(methodName, parameterTypes);
                                        methods.put(1124461150, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                int secondIndex = state.secondRow * keyValue + state.firstColumn;
                                int outputIndex = state.index;
                                output[outputIndex] = table[firstIndex];
                                output[outputIndex + 1] = table[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // For a pair in the same row, both columns are moved one step left
                                // with wraparound by adding keyValue-1 modulo keyValue. With
                                // keyValue 5, column 0 becomes 4 and column 3 becomes 2. The new
                                // columns are written back into state.
                                if (firstRow == secondRow) {
                                    int rowCheck = cursorA + 59;
                                    cursorB = rowCheck % 128;
                                    int rowParity = rowCheck % 2;
                                    int secondColumn = state.secondColumn = (state.secondColumn + keyValue - 1)
                                            % keyValue;
                                    int shiftedFirstColumn = state.firstColumn = (firstColumn + keyValue - 1)
                                            % keyValue;
                                    int outputIndex = state.index;
                                    // The first output char uses firstRow with the shifted second
                                    // column, and the second uses secondRow with the shifted first
                                    // column.
                                    output[outputIndex] = table[firstRow
                                            * keyValue + secondColumn];
                                    output[outputIndex + 1] = table[secondRow * keyValue + shiftedFirstColumn];
                                } else {
                                    // Otherwise each output char is taken from its own row and
                                    // column in the grid.
                                    int secondIndex = secondRow * keyValue + state.secondColumn;
                                    int outputIndex = state.index;
                                    output[outputIndex] = table[firstRow
                                            * keyValue + firstColumn];
                                    output[outputIndex + 1] = table[secondIndex];
                                }
                            }
                        }
                        state.index += 2;
                    }
                }
                // A final pass XORs every output char with the same constant, including the
                // unpaired last char.
                for (int position = 0; (position < length ? 69 : 54) != 54; position++) {
                    int check = cursorB + 19;
                    cursorA = check % 128;
                    int parity = check % 2;
                    output[position] ^= 0x359a;
                }
                // The result goes back through the out array because the method returns void.
                out[0] = new String(output);
                return;
            }
            // Reached only through break decode. Method.invoke wraps exceptions thrown by the
            // target in InvocationTargetException, so the cause is rethrown when present, and the
            // reflection failure itself otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow never returns; the throw keyword here only satisfies the compiler.
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the next element as a StreamSource, or null when the source has no more elements.
     */
    private StreamSource nextStream() throws IOException {
        Asn1Element element = source.nextElement();
        if ((element == null ? 0 : 1) != 0) {
            // Only elements that are StreamSource can supply a stream; any other element falls
            // through to the IOException below.
            if ((element instanceof StreamSource ? 84 : 67) == 84) {
                int step = indexA + 35;
                int next = indexB = step % 128;
                int parity = step % 2;
                StreamSource stream = (StreamSource) element;
                int check = next + 125;
                indexA = check % 128;
                if (check % 2 == 0) {
                    return stream;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // The error message is a decoded prefix followed by the offending element's class, so
            // the exception names the element type that was rejected. The offset and length for
            // decoding come from platform calls.
            StringBuilder builder = new StringBuilder();
            byte offset = (byte) (KeyEvent.normalizeMetaState(0) + 59);
            int length = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 28;
            Object[] out = new Object[1];
            decryptString(offset, "",
                    length, out);
            // The decoded text is interned before it is appended.
            String message = builder.append(((String) out[0]).intern()).append(element.getClass()).toString();
            throw new IOException(message);
        }
        // Reached when nextElement returns null, which ends the concatenated stream.
        int step = indexB + 57;
        indexA = step % 128;
        int parity = step % 2;
        return null;
    }

    @Override
    public final int read() throws IOException {
        int step = indexB + 7;
        int next = step % 128;
        indexA = next;
        int parity = step % 2;
        // A null current means reading has either not started or already finished; first tells
        // which.
        if (current == null) {
            if ((!first ? 0 : 1) == 0) {
                next += 5;
                indexB = next % 128;
                int checkParity = next % 2;
                return -1;
            }
            // On the first call the first element is fetched. If the source is empty, -1 is
            // returned and first stays true, so a later call asks the source again.
            StreamSource stream = nextStream();
            if (stream == null) {
                int check = indexA + 41;
                indexB = check % 128;
                int checkParity = check % 2;
                return -1;
            }
            // first is cleared before the stream opens, so from now on a null current means the
            // end.
            first = false;
            current = stream.openStream();
        }
        // When the current stream ends, the loop opens the next element's stream and reads from it
        // in the same call. The caller sees -1 only after the last stream ends.
        while (true) {
            int value = current.read();
            if (value >= 0) {
                return value;
            }
            StreamSource stream = nextStream();
            if ((stream == null ? 53 : 8) != 8) {
                // Clearing current makes later calls return -1 through the first check, without
                // touching the source.
                current = null;
                return -1;
            }
            current = stream.openStream();
            int check = indexB + 17;
            indexA = check % 128;
            int checkParity = check % 2;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int step = indexB + 69;
        int next = step % 128;
        indexA = next;
        int parity = step % 2;
        InputStream stream = this.current;
        int marker = 53;
        int total = 0;
        if ((stream == null ? 59 : 53) == 59) {
            if ((!first ? 21 : 86) == 21) {
                next += 77;
                indexB = next % 128;
                int checkParity = next % 2;
                return -1;
            }
            // Same lazy opening as in read(): an empty source returns -1 and leaves first set.
            StreamSource element = nextStream();
            if ((element == null ? 1 : 0) == 1) {
                int check = indexA + 79;
                indexB = check % 128;
                if ((check % 2 == 0 ? 94 : marker) == 94) {
                    try {
                        int unused = 44 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return -1;
            }
            first = false;
            this.current = element.openStream();
        }
        while (true) {
            // Each call asks only for the space still left. A stream that returns fewer bytes is
            // read again, and when it ends, the next stream continues filling at offset+total. A
            // length of 0 returns 0 on the first pass.
            int count = this.current.read(buffer, offset + total, length - total);
            if (count >= 0) {
                total += count;
                if (total == length) {
                    return total;
                }
                continue;
            }
            StreamSource element = nextStream();
            if ((element == null ? 4 : 62) != 62) {
                this.current = null;
                // For example, with length 10, a first stream of 4 bytes and no further elements,
                // this returns 4, and the next call returns -1.
                if (total <= 0) {
                    return -1;
                }
                return total;
            }
            // Moves on to the next element and keeps filling the same buffer.
            this.current = element.openStream();
        }
    }

    DecryptingInputStream(Source2 source) {
        this.source = source;
    }

    // Builds a method name from the encoded bytes and stores it in out[0].
    private static void decodeName(short lengthSeed, short valueSeed, int positionSeed, Object[] out) {
        // With lengthSeed 0, as at every call here, size is 1, so the loop stores one byte
        // computed from valueSeed and returns before it reads encodedBytes.
        byte[] bytes = encodedBytes;
        int value = valueSeed * 2 + 112;
        int position = 4 - positionSeed * 2;
        int size = 1 - lengthSeed * 3;
        // The result holds size bytes. Each byte after the first is the previous value minus the
        // next encoded byte, read from position onward.
        byte[] result = new byte[size];
        int count;
        if (bytes == null) {
            position++;
            count = 0;
            value = -size + value;
        } else {
            count = 0;
        }
        while (true) {
            int nextCount = count + 1;
            result[count] = (byte) value;
            if (nextCount == size) {
                // The String(byte[], int) constructor sets each char's high byte to the second
                // argument. With 0, each byte becomes the char with that value in the range 0 to
                // 255.
                out[0] = new String(result, 0);
                return;
            }
            byte delta = bytes[position];
            position++;
            count = nextCount;
            value = -delta + value;
        }
    }

    /**
     * Called from the static initializer before any other static field is set.
     */
    static void initStatics() {
        encodedBytes = new byte[]{};
        initSeed = 31;
    }

    /**
     * The unchecked cast to the type variable lets any Throwable, checked ones included, be thrown
     * without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(e), but the method always throws and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

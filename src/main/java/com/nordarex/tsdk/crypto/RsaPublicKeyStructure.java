/*
 * Holds an RSA public key as a modulus and exponent, read from or written to a two-element ASN.1
 * sequence with the modulus first. getInstance passes an existing instance through, turns other
 * non-null input into a sequence for the private constructor, and returns null for null.
 * toPayloadWriter wraps both numbers in ByteNumber objects inside a DerSequence. Static counters
 * shared by every instance are advanced by getInstance, the getters and toPayloadWriter, and their
 * parity decides whether a call returns or throws, so results depend on the order of calls.
 * decryptString builds the constructor's error-message prefix, resolving helper methods by
 * reflection and caching them in RuntimeResolver.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Map;

/**
 * Two-integer structure holding an RSA modulus followed by its public exponent.
 */
public final class RsaPublicKeyStructure extends Asn1Encodable {
    /**
     * Public exponent, set once by a constructor and read through getExponent, which may throw
     * depending on the shared counters.
     */
    private BigInteger exponent;
    /**
     * Modulus, set once by a constructor; it is always the first element when parsed or encoded.
     */
    private BigInteger modulus;

    /**
     * Byte table read by buildString only when it produces more than one byte; static
     * initialisation sets it to an empty array.
     */
    private static byte[] keyBytes;
    private static int keyValue;
    /**
     * Counters shared by all instances and the static methods; each method derives the next value
     * modulo 128, so both stay within 0 to 127 once written.
     */
    private static int stateIndex;
    private static int stateNext;
    private static int cycleIndex;
    private static int cycleStep;
    /**
     * Alphabet for decryptString, read row by row as a square grid, so the entry at row r and
     * column c sits at index r * gridSize + c.
     */
    private static char[] table;
    /**
     * Passed through the same reflective mapping as the alphabet to give the grid's side length.
     */
    private static char keyChar;

    static {
        keyValue = 0;
        // Runs after keyValue is set to 0, so the 206 written by initKeys is the value that
        // remains.
        initKeys();
        cycleIndex = 0;
        cycleStep = 1;
        stateIndex = 0;
        stateNext = 1;
        keyChar = '\u59cd';
        table = new char[]{};
    }

    /**
     * Decodes length characters of encoded into a new String stored in result[0], using offset for
     * characters outside the grid. Any failure is rethrown unchecked through rethrow.
     */
    private static void decryptString(byte offset, String encoded, int length, Object[] result) {
        try {
            // Updates cycleStep from cycleIndex the same way the instance methods update
            // stateIndex and stateNext.
            int counter = cycleIndex + 123;
            cycleStep = counter % 128;
            int parity = counter % 2;
            char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            CipherState state = new CipherState();
            char[] alphabet = RsaPublicKeyStructure.table;
            Throwable error;
            decrypt: {
                // Each alphabet entry is mapped through a reflectively resolved method.
                if (alphabet != null) {
                    int alphabetLength = alphabet.length;
                    char[] mapped = new char[alphabetLength];
                    // Each character passes through the same reflectively resolved single-int
                    // method, and the mapped copy replaces alphabet for the rest of the call.
                    for (int entryIndex = 0; entryIndex < alphabetLength; entryIndex++) {
                        char entry = alphabet[entryIndex];
                        char converted;
                        try {
                            Object[] args = {(int) entry};
                            Map methodCache = RuntimeResolver.methodCache;
                            // The method is looked up once under this key and reused, so later
                            // iterations skip loadClass and getMethod.
                            Object method = methodCache.get(-2089971396);
                            if (method == null) {
                                Class owner = (Class) RuntimeResolver.loadClass(Color.rgb(0, 0, 0) + 16777254,
                                        (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 58892),
                                        Color.argb(0, 0, 0, 0) + 2037);
                                byte nameBase = (byte) 0;
                                byte nameStart = (byte) nameBase;
                                Object[] name = new Object[1];
                                buildString(nameBase, nameStart, (byte) nameStart, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methodCache.put(-2089971396, method);
                            }
                            // A static method is invoked with a null receiver, and its return is
                            // unboxed as a Character.
                            converted = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decrypt;
                        }
                        mapped[entryIndex] = converted;
                    }
                    alphabet = mapped;
                }
                char key = RsaPublicKeyStructure.keyChar;
                char gridSize;
                try {
                    Object[] args = {(int) key};
                    Map methodCache = RuntimeResolver.methodCache;
                    // This lookup uses the same cache key as the alphabet loop and builds the same
                    // name, so whichever lookup runs first supplies the method for both.
                    Object method = methodCache.get(-2089971396);
                    if (method == null) {
                        Class owner = (Class) RuntimeResolver.loadClass(Color.red(0) + 38,
                                (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 58892),
                                2037 - (ViewConfiguration.getTouchSlop() >> 8));
                        byte nameBase = (byte) 0;
                        byte nameStart = (byte) nameBase;
                        Object[] name = new Object[1];
                        buildString(nameBase, nameStart, (byte) nameStart, name);
                        method = owner.getMethod((String) name[0], int.class);
                        methodCache.put(-2089971396, method);
                    }
                    gridSize = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break decrypt;
                }
                // The output size comes from the length argument, not from the size of encoded.
                char[] output = new char[length];
                int pairsEnd;
                // With an odd length the last character has no partner and is only shifted by
                // offset; for example, length 5 gives pairsEnd 4, decodes index 4 directly and
                // pairs indices 0-1 and 2-3.
                if (length % 2 != 0) {
                    pairsEnd = length - 1;
                    output[pairsEnd] = (char) (input[pairsEnd] - offset);
                } else {
                    pairsEnd = length;
                }
                // Characters are decoded in pairs on a square grid of the alphabet.
                if (pairsEnd > 1) {
                    // The cursor is kept in state because the resolved helper methods receive
                    // state and may read it.
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        if (index >= pairsEnd) {
                            break;
                        }
                        char first = input[index];
                        state.first = first;
                        char second = input[index + 1];
                        state.second = second;
                        // Identical characters in a pair skip the grid and are each shifted back
                        // by offset; only the local index moves here, and state.index still
                        // advances by 2 below.
                        if (first == second) {
                            output[index] = (char) (first - offset);
                            index++;
                            output[index] = (char) (second - offset);
                        } else {
                            Map methodCache;
                            int column;
                            try {
                                // The arguments are filled from the end back to the start, but
                                // their order has to match the parameter types built below, with
                                // state at every Object position and gridSize at every int
                                // position.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) gridSize;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) gridSize;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) gridSize;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) gridSize;
                                args[1] = state;
                                args[0] = state;
                                methodCache = RuntimeResolver.methodCache;
                                Object method = methodCache.get(-2029485309);
                                if (method == null) {
                                    // The class and name arguments come from platform calls on
                                    // constant arguments; the method found is cached under
                                    // -2029485309.
                                    int classId = 47 - TextUtils.lastIndexOf("", '0');
                                    char classKey = (char) (KeyEvent.getMaxKeyCode() >> 16);
                                    long cpuTime = android.os.Process.getElapsedCpuTime();
                                    Class owner = (Class) RuntimeResolver.loadClass(classId, classKey,
                                            2729 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
                                    byte nameBase = (byte) 1;
                                    byte nameStart = (byte) (nameBase - 1);
                                    Object[] name = new Object[1];
                                    buildString(nameBase, nameStart, (byte) nameStart, name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[13];
                                    types[0] = Object.class;
                                    types[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    types[2] = intType;
                                    types[3] = Object.class;
                                    types[4] = Object.class;
                                    types[5] = intType;
                                    types[6] = Object.class;
                                    types[7] = Object.class;
                                    types[8] = intType;
                                    types[9] = Object.class;
                                    types[10] = Object.class;
                                    types[11] = intType;
                                    types[12] = Object.class;
                                    method = owner.getMethod(methodName, types);
                                    methodCache.put(-2029485309, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decrypt;
                            }
                            // The rows and columns read here come from state, which the resolved
                            // method received, so they are read only after it returns.
                            int secondColumn = state.secondColumn;
                            // A value different from state.secondColumn selects the grid handling
                            // below; an equal value goes to the branch that asks a second helper
                            // for an index.
                            if (column != secondColumn) {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                if (firstRow == secondRow) {
                                    // On a shared row both columns move one step left, wrapping
                                    // around; with gridSize 5, column 0 becomes (0 + 5 - 1) % 5 =
                                    // 4 and column 3 becomes 2.
                                    int firstColumn = state.firstColumn = (state.firstColumn + gridSize - 1)
                                            % gridSize;
                                    int shiftedColumn = state.secondColumn = (secondColumn + gridSize - 1)
                                            % gridSize;
                                    int position = state.index;
                                    output[position] = alphabet[firstRow * gridSize + firstColumn];
                                    output[position + 1] = alphabet[secondRow * gridSize + shiftedColumn];
                                } else {
                                    // On different rows the pair swaps columns; with gridSize 5, a
                                    // first character at row 1, column 2 and a second at row 3,
                                    // column 4 yield alphabet[9] and alphabet[17].
                                    int secondPosition = secondRow * gridSize + state.firstColumn;
                                    int position = state.index;
                                    output[position] = alphabet[firstRow * gridSize + secondColumn];
                                    output[position + 1] = alphabet[secondPosition];
                                    int cycleCounter = cycleIndex + 123;
                                    cycleStep = cycleCounter % 128;
                                    int cycleParity = cycleCounter % 2;
                                }
                            } else {
                                int shiftedIndex;
                                try {
                                    // Eleven arguments in an order that has to match the parameter
                                    // types built below; methodCache here is the reference read in
                                    // the earlier try, which completed before this branch was
                                    // reached.
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) gridSize;
                                    args[8] = state;
                                    args[7] = (int) gridSize;
                                    args[6] = (int) gridSize;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) gridSize;
                                    args[2] = (int) gridSize;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = methodCache.get(1124461150);
                                    if (method == null) {
                                        Class owner = (Class) RuntimeResolver.loadClass(TextUtils.indexOf("",
                                                '0', 0, 0) + 54, (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                                TextUtils.lastIndexOf("", '0', 0) + 1054);
                                        // keyValue is 206 after static initialisation, so nameBase
                                        // is 206 & 3 = 2 and nameStart is 0.
                                        byte nameBase = (byte) (keyValue & 3);
                                        byte nameStart = (byte) (nameBase - 2);
                                        Object[] name = new Object[1];
                                        buildString(nameBase, nameStart, (byte) nameStart, name);
                                        String methodName = (String) name[0];
                                        Class[] types = new Class[11];
                                        types[0] = Object.class;
                                        types[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        types[2] = intType;
                                        types[3] = intType;
                                        types[4] = Object.class;
                                        types[5] = Object.class;
                                        types[6] = intType;
                                        types[7] = intType;
                                        types[8] = Object.class;
                                        types[9] = intType;
                                        types[10] = Object.class;
                                        method = owner.getMethod(methodName, types);
                                        methodCache.put(1124461150, method);
                                    }
                                    shiftedIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break decrypt;
                                }
                                // Only the first character takes the index from the helper; the
                                // second is read at its unchanged row and column.
                                int secondPosition = state.secondRow * gridSize + state.secondColumn;
                                int position = state.index;
                                output[position] = alphabet[shiftedIndex];
                                output[position + 1] = alphabet[secondPosition];
                            }
                        }
                        state.index += 2;
                    }
                }

                for (int outputIndex = 0; outputIndex < length; ++outputIndex) {
                    // The XOR covers every output position, including the unpaired last character
                    // and identical pairs, and runs after all grid lookups.
                    output[outputIndex] = (char) (output[outputIndex] ^ 13722);
                }

                result[0] = new String(output);
                return;
            }
            // Method.invoke wraps failures of the invoked method in an InvocationTargetException,
            // so a throwable that has a cause is replaced by that cause.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Modulus is added before exponent, matching the order the private constructor reads them
        // back.
        Asn1EncodableVector vector = new Asn1EncodableVector(2);
        vector.add(new ByteNumber(getModulus()));
        vector.add(new ByteNumber(getExponent()));
        DerSequence sequence = new DerSequence(vector);
        // Reads stateNext after getModulus and getExponent have written it; from the initial
        // values (stateIndex 0, stateNext 1), getModulus leaves stateNext at 3, getExponent sets
        // it to 59 and stateIndex to 88, and here 59 + 55 = 114 is even, so the sequence is
        // returned.
        int counter = stateNext + 55;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            return sequence;
        }

        // Odd counter states deliberately fail.
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final BigInteger getExponent() {
        // With stateIndex 0 the counter is 59, stateNext becomes 59, and the follow-up 59 + 29 =
        // 88 is even, so the field is returned and stateIndex becomes 88.
        int counter = stateIndex + 59;
        int next = stateNext = counter % 128;
        int parity = counter % 2;
        BigInteger exponent = this.exponent;
        int followUp = next + 29;
        stateIndex = followUp % 128;
        if (followUp % 2 == 0) {
            return exponent;
        }

        // Odd counter states deliberately fail.
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Always returns the field; stateNext is written twice, and only the second value, stateIndex
     * + 3, remains.
     */
    public final BigInteger getModulus() {
        int current = stateIndex;
        int counter = current + 125;
        stateNext = counter % 128;
        int parity = counter % 2;
        BigInteger modulus = this.modulus;
        int followUp = current + 3;
        stateNext = followUp % 128;
        int followUpParity = followUp % 2;
        return modulus;
    }

    private RsaPublicKeyStructure(Asn1Sequence sequence) {
        // Only a sequence of exactly two elements is accepted, read in order as modulus then
        // exponent through ByteNumber.getByteNumber and ByteNumber.dispatch.
        if (sequence.size() == 2) {
            Enumeration elements = sequence.getObjects();
            ByteNumber modulusNumber = ByteNumber.getByteNumber(elements.nextElement());
            this.modulus = (BigInteger) ByteNumber.dispatch(new Object[]{modulusNumber}, -1536735780, 1536735782,
                    System.identityHashCode(modulusNumber));
            ByteNumber exponentNumber = ByteNumber.getByteNumber(elements.nextElement());
            this.exponent = (BigInteger) ByteNumber.dispatch(new Object[]{exponentNumber}, -1536735780, 1536735782,
                    System.identityHashCode(exponentNumber));
        } else {
            // For any other size the message is the decoded prefix followed by the actual element
            // count.
            StringBuilder builder = new StringBuilder();
            // Offset and length are computed from platform calls on constant arguments and passed
            // to decryptString together with an empty encoded string.
            byte offset = (byte) (TextUtils.lastIndexOf("", '0', 0) + 43);
            int length = ExpandableListView.getPackedPositionType(0L) + 19;
            Object[] decrypted = new Object[1];
            decryptString(offset, "", length, decrypted);
            String message = builder.append(((String) decrypted[0]).intern()).append(sequence.size()).toString();
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Stores both references as given, without checks.
     */
    public RsaPublicKeyStructure(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public static RsaPublicKeyStructure getInstance(Object source) {
        // With stateIndex 0 the counter is 67, which is odd, so an instance is returned directly
        // and stateIndex becomes (67 + 105) % 128 = 44.
        int counter = stateIndex + 67;
        int next = counter % 128;
        stateNext = next;
        if (counter % 2 != 0) {
            if (source instanceof RsaPublicKeyStructure) {
                next += 105;
                stateIndex = next % 128;
                int parity = next % 2;
                return (RsaPublicKeyStructure) source;
            }
        } else {
            boolean matches = source instanceof RsaPublicKeyStructure;
            int fallback = 0;
            int matchFlag;
            // Even counter states deliberately divide by zero.
            try {
                int trap = 23 / 0;
                matchFlag = matches ? 1 : fallback;
            } catch (Throwable e) {
                throw e;
            }
            if (matchFlag != 0) {
                next += 105;
                stateIndex = next % 128;
                int parity = next % 2;
                return (RsaPublicKeyStructure) source;
            }
        }

        // A non-null value that is not an instance in the odd branch goes through
        // Asn1Sequence.getSequence, and the private constructor then enforces the two-element
        // rule.
        if (source != null) {
            return new RsaPublicKeyStructure(Asn1Sequence.getSequence(source));
        }
        // Only a null source reaches this point, and it gives a null result.
        next += 77;
        stateIndex = next % 128;
        int parity = next % 2;
        return null;
    }

    /**
     * Builds a string of 1 - count * 3 bytes, so count must be zero or negative. The first byte is
     * 116 - base * 2, and each later byte adds the keyBytes entry after position, which starts at
     * 3 - start * 4. With count 0, as in every call here, the loop stores one byte and returns
     * without reading keyBytes.
     */
    private static void buildString(short base, short start, int count, Object[] result) {
        int position = 3 - start * 4;
        byte[] bytes = keyBytes;
        int value = 116 - base * 2;
        int size = 1 - count * 3;
        byte[] output = new byte[size];
        int last = size - 1;
        int index;
        if (bytes == null) {
            value += position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            output[index] = (byte) value;
            position++;
            if (index == last) {
                // This String constructor takes a high byte of 0, so each char is the unsigned
                // value of its byte.
                result[0] = new String(output, 0);
                return;
            }
            index++;
            value += bytes[position];
        }
    }

    /**
     * Called from the static initializer after keyValue is set to 0, so its 206 is the value
     * buildString's callers see.
     */
    static void initKeys() {
        keyBytes = new byte[]{};
        keyValue = 206;
    }

    /**
     * Casting to the erased type parameter lets checked throwables leave without a throws clause;
     * declaring a RuntimeException return lets callers write throw rethrow(...), so the compiler
     * treats the call site as ending there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

/*
 * Provides arithmetic on short matrices and 3-D short tensors: a matrix contracted against one
 * tensor and then combined with a second tensor, an upper-triangle fold, a transpose, an
 * entry-by-entry combination, a matrix product, and a square matrix combined with its own
 * transpose. Element arithmetic goes through ShortArithmetic.dispatch with one of two selector
 * pairs. One pair forms a term and the other folds it into an accumulator. When a method's shape
 * check fails, it builds its message with decodeString and throws it as a RuntimeException. Most
 * methods advance static counters that all calls share, and several of them branch on a counter's
 * parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/*
 * Operations on short matrices and 3-D short tensors. Element arithmetic is delegated to ShortArithmetic.
 */
final class ShortMatrixOps {

    /**
     * Byte table read by encodeString. initBuffer, called first in the static block, sets it to an
     * empty array.
     */
    private static byte[] stringBytes = null;
    private static int stringSeed;
    /**
     * Counters advanced as (value + constant) % 128, so from these non-negative starts they stay
     * in 0..127; they are static and shared by every call in this class.
     */
    private static int cnstA, cnstB, stateA, stateB;
    /**
     * Key chars fed into the decodeString rounds. In each mix, the char cast keeps only the low 16
     * bits of the XOR with the long constant.
     */
    private static char keyA, keyB, keyC, keyD;

    static {
        // Runs before the counters and keys are set, so stringBytes is in place for any later
        // encodeString call.
        initBuffer();
        cnstA = 0;
        cnstB = 1;
        stateA = 0;
        stateB = 1;
        keyA = (char) 0x46a5;
        keyB = (char) 0x6932;
        keyC = (char) 0xf7b3;
        keyD = (char) 0x5c41;
    }

    /**
     * Entry point reached from combine3. It hands the argument array, holding left, the inner
     * tensor and the outer tensor in that order, to combineImpl.
     */
    public static Object dispatch(Object[] silhoutte, int listIndex, int listSize, int indexSum) {
        return combineImpl(silhoutte);
    }

    static void initBuffer() {
        stringBytes = new byte[]{};
        stringSeed = 148;
    }

    // Builds a string from the static byte table; writes it to out[0].
    private static void encodeString(short offset, short lengthSeed, int valueSeed, Object[] out) {
        // The output length is 1 - 4*lengthSeed and the first byte is 110 - 4*valueSeed. Each
        // later byte is the previous one plus the next table entry, read from index offset + 5
        // onward.
        int la_idx = offset + 4;
        int length = 1 - lengthSeed * 4;
        int chShuffle = 110 - valueSeed * 4;
        byte[] la_stringBytes = stringBytes;
        byte[] chGroup = new byte[length];
        int strIdx = -1;
        int last = length - 1;
        if (la_stringBytes == null) {
            strIdx = -1;
            chShuffle = la_idx + chShuffle;
        }
        while (true) {
            strIdx++;
            la_idx++;
            chGroup[strIdx] = (byte) chShuffle;
            // Returns right after writing the last byte, so a length of 1 finishes without reading
            // the table.
            if (strIdx == last) {
                // The (bytes, hibyte) String constructor makes each char from a zero high byte and
                // the byte taken as unsigned.
                out[0] = new String(chGroup, 0);
                return;
            }
            chShuffle = la_stringBytes[la_idx] + chShuffle;
        }
    }

    // Decodes the given text pair by pair in 16 rounds; the first `number` chars are written to res0[0].
    private static void decodeString(String signature, int number, Object[] res0) {
        // Works on two chars at a time. Each pair runs 16 rounds in which each half is updated
        // from the other half, a running sum and a key char, through a method found by reflection.
        // The pair is then written back at cursor.index and index + 1, and a second reflected
        // method advances the cursor.
        try {
            char[] encoded = signature != null ? signature.toCharArray() : null;
            DecodeCursor cursor = new DecodeCursor();
            char[] decodedOutput = new char[encoded.length];
            cursor.index = 0;
            char[] decode = new char[2];
            while (cursor.index < encoded.length) {
                int counter = cnstA + 35;
                cnstB = counter % 128;
                int resCurrent = cursor.index;
                decode[0] = encoded[resCurrent];
                resCurrent++;
                decode[1] = encoded[resCurrent];
                // After r rounds the sum is 58224 - 40503*r, for example 17721 after one round and
                // -22782 after two. It stays an int, so it can go negative.
                int sum = 58224;
                try {
                    Map methodCache = ReflectionCache.methodCache;
                    for (int pos = 0; pos < 16; pos++) {
                        counter = cnstA + 63;
                        cnstB = counter % 128;
                        char low = decode[0];
                        // Parses as (low + sum) ^ ((low << 4) + key), because + binds tighter than
                        // ^.
                        int mixed = low + sum ^ (low << 4) + (char) (int) (keyB ^ 0x8c7f1b8cf2d29489L);
                        // The round method is resolved once and cached in
                        // ReflectionCache.methodCache under a fixed key, so later rounds and later
                        // pairs reuse it.
                        Object roundMethod = methodCache.get(278554171);
                        if (roundMethod == null) {
                            Class roundClass = (Class) ReflectionCache.resolveClass(View.MeasureSpec.getMode(0) + 43,
                                    (char) (Color.argb(0, 0, 0, 0) + 52893), 339 - KeyEvent.normalizeMetaState(0));
                            roundMethod = roundClass.getMethod("", int.class, int.class, int.class, int.class);
                            methodCache.put(278554171, roundMethod);
                        }
                        // The reflected call gets the half being updated, the mix, the other half
                        // shifted right by 5, and a key char. Its Character result becomes the new
                        // value of that half.
                        char charGettedPart1 = (Character) ((Method) roundMethod).invoke(null, (int) decode[1], mixed,
                                low >>> 5, (int) keyA);
                        decode[1] = charGettedPart1;

                        int mixed2 = charGettedPart1 + sum
                                ^ (charGettedPart1 << 4) + (char) (int) (keyC ^ 0x8c7f1b8cf2d29489L);
                        // Uses the same cache key as the first half, so both halves of a round go
                        // through one method.
                        roundMethod = methodCache.get(278554171);
                        if (roundMethod == null) {
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            int classId = 43 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                            char classKey = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 52893);
                            double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class roundClass = (Class) ReflectionCache.resolveClass(classId, classKey,
                                    (quartSec > 0.0 ? 1 : quartSec == 0.0 ? 0 : -1) + 339);
                            roundMethod = roundClass.getMethod("", int.class, int.class, int.class, int.class);
                            methodCache.put(278554171, roundMethod);
                        }
                        char charGettedPart2 = (Character) ((Method) roundMethod).invoke(null, (int) decode[0], mixed2,
                                charGettedPart1 >>> 5, (int) keyD);
                        decode[0] = charGettedPart2;
                        sum -= 40503;
                    }
                    // Stores the finished pair before the cursor moves, so each pair lands at the
                    // index it was read from.
                    int posInit = cursor.index;
                    decodedOutput[posInit] = decode[0];
                    decodedOutput[posInit + 1] = decode[1];
                    methodCache = ReflectionCache.methodCache;
                    Object advanceMethod = methodCache.get(575768547);
                    // The advance method's name comes from encodeString, and the method is cached
                    // under its own key so the name is built only once.
                    if (advanceMethod == null) {
                        Class advanceClass = (Class) ReflectionCache.resolveClass(View.MeasureSpec.makeMeasureSpec(0, 0) + 39,
                                (char) KeyEvent.getDeadChar(0, 0), ExpandableListView.getPackedPositionType(0L) + 1740);
                        byte first = (byte) -1;
                        byte second = (byte) (first + 1);
                        Object[] nameHolder = new Object[1];
                        encodeString(first, second, (byte) second, nameHolder);
                        advanceMethod = advanceClass.getMethod((String) nameHolder[0], Object.class, Object.class);
                        methodCache.put(575768547, advanceMethod);
                    }
                    ((Method) advanceMethod).invoke(null, cursor, cursor);
                } catch (Throwable e) {
                    // Reflection wraps exceptions thrown by the invoked method, so unwrapping the
                    // cause rethrows the method's own exception instead of the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Keeps only the first number chars. A number larger than the decoded length makes the
            // String constructor throw.
            String result = new String(decodedOutput, 0, number);
            int counter = cnstA + 11;
            cnstB = counter % 128;
            if (counter % 2 != 0) {
                res0[0] = result;
                return;
            }
            throw null;
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable leave this method unchanged, without a checked-exception
            // declaration.
            throw rethrow(undeclared);
        }
    }

    /**
     * args holds left as [rows][k], inner as [k][d][w] and outer as [rows][d][w], and the result
     * has outer's shape. For each cell (r, d, w) it accumulates one term of left[r][c] and
     * inner[c][d][w] for every c, then combines outer[r][d][w] with the total. Example: left 2x3,
     * inner 3x4x5 and outer 2x4x5 give a 2x4x5 result, and each cell takes 3 terms.
     */
    private static final Object combineImpl(Object[] args) {
        short[][] left = (short[][]) args[0];
        short[][][] innerMatrix = (short[][][]) args[1];
        short[][][] outerMatrix = (short[][][]) args[2];
        short[][] innerFirst = innerMatrix[0];
        short[][] outerFirst = outerMatrix[0];
        // Checks use the first slice and first row of each tensor. inner[0] and outer[0] must
        // match in rows and columns, inner's depth must equal left's column count, and outer's
        // depth must equal left's row count.
        if (innerFirst.length == outerFirst.length) {
            short[] outerRow = outerFirst[0];
            if (innerFirst[0].length == outerRow.length && innerMatrix.length == left[0].length) {
                int counter = stateA + 115;
                stateB = counter % 128;
                if (counter % 2 == 0) {
                    throw null;
                }
                if (outerMatrix.length == left.length) {
                    // A new short array starts filled with zeros, and each cell's accumulation
                    // builds on that.
                    short[][][] matTempInited = new short[outerMatrix.length][outerFirst.length][outerRow.length];
                    for (int depth = 0; depth < innerMatrix[0].length; depth++) {
                        counter = stateB + 35;
                        stateA = counter % 128;
                        counter = stateA + 95;
                        stateB = counter % 128;
                        for (int wordByteIndex = 0; wordByteIndex < innerMatrix[0][0].length; wordByteIndex++) {
                            for (int word = 0; word < left.length; word++) {
                                counter = stateA + 63;
                                stateB = counter % 128;
                                for (int cursor = 0; cursor < left[0].length; cursor++) {
                                    short product = (Short) ShortArithmetic.dispatch(new Object[]{
                                            Short.valueOf(left[word][cursor]),
                                            Short.valueOf(innerMatrix[cursor][depth][wordByteIndex])},
                                            -636850379, 636850382, (int) System.currentTimeMillis());
                                    short[] row = matTempInited[word][depth];
                                    row[wordByteIndex] = (Short) ShortArithmetic.dispatch(new Object[]{
                                            Short.valueOf(row[wordByteIndex]), Short.valueOf(product)},
                                            2119483423, -2119483422, (int) System.currentTimeMillis());
                                }
                                // After all c terms for the cell, the outer entry is combined in
                                // as the first argument.
                                short[] row = matTempInited[word][depth];
                                short outerValue = outerMatrix[word][depth][wordByteIndex];
                                row[wordByteIndex] = (Short) ShortArithmetic.dispatch(new Object[]{
                                        Short.valueOf(outerValue), Short.valueOf(row[wordByteIndex])},
                                        2119483423, -2119483422, (int) System.currentTimeMillis());
                                counter = stateA + 73;
                                stateB = counter % 128;
                            }
                        }
                    }
                    return matTempInited;
                }
            }
        }
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so the message length is
        // 28.
        int length = Color.rgb(0, 0, 0) + 16777244;
        Object[] decoded = new Object[1];
        decodeString("", length, decoded);
        String message = ((String) decoded[0]).intern();
        throw new RuntimeException(message);
    }

    public static short[][][] combine3(short[][] left,
            short[][][] innerMatrix,
            short[][][] outerMatrix) {
        // Packs the three arrays in the order combineImpl unpacks them.
        return (short[][][]) ShortMatrixOps.dispatch(new Object[]{left, innerMatrix, outerMatrix}, 66642815, -66642815,
                (int) System.currentTimeMillis());
    }

    /*
     * Folds a square matrix into its upper triangle: the diagonal is kept and each entry above it
     * is combined with its mirror entry.
     */
    public static short[][] symmetrize(short[][] input_s) {
        int counter = stateB + 111;
        stateA = counter % 128;
        // Squareness is judged by the first row only. The result is n x n with zeros below the
        // diagonal. For [[a, b], [c, d]] the top row is a and combine(b, c), and the bottom row is
        // 0 and d.
        if (input_s.length == input_s[0].length) {
            short[][] hipo_s = new short[input_s.length][input_s.length];
            counter = stateB + 9;
            stateA = counter % 128;
            int edge;
            for (int cursor = 0; cursor < input_s.length; cursor = edge) {
                int state = stateA;
                stateB = (state + 17) % 128;
                hipo_s[cursor][cursor] = input_s[cursor][cursor];
                edge = cursor + 1;
                stateB = (state + 117) % 128;
                for (int column = edge; column < input_s[0].length; column++) {
                    hipo_s[cursor][column] = (Short) ShortArithmetic.dispatch(new Object[]{
                            Short.valueOf(input_s[cursor][column]), Short.valueOf(input_s[column][cursor])},
                            2119483423, -2119483422, (int) System.currentTimeMillis());
                }
            }
            return hipo_s;
        }
        // getEdgeSlop() is a small pixel count, so shifting it right by 16 gives 0 and the message
        // length is 55.
        int length = 55 - (ViewConfiguration.getEdgeSlop() >> 16);
        Object[] decoded = new Object[1];
        decodeString("", length, decoded);
        String message = ((String) decoded[0]).intern();
        throw new RuntimeException(message);
    }

    /*
     * Transpose the matrix.
     */
    public static short[][] transpose(short[][] input_s) {
        // Sizes come from the first row, so every row is taken to share its length, and an empty
        // outer array fails at input_s[0]. A 2x3 input gives a 3x2 output with matOut[j][i] =
        // input_s[i][j].
        short[][] matOut = new short[input_s[0].length][input_s.length];
        int counter = stateA + 11;
        stateB = counter % 128;
        for (int i = 0; i < input_s.length; i++) {
            int j = 0;
            while (j < input_s[0].length) {
                counter = stateA + 79;
                stateB = counter % 128;
                matOut[j][i] = input_s[i][j];
                if (counter % 2 == 0) {
                    j += 113;
                } else {
                    j++;
                }
            }
        }

        return matOut;
    }

    /*
     * Combines a square matrix element-wise with its transpose.
     */
    public static short[][] gram(short[][] input_s) {
        int counter = stateB + 95;
        stateA = counter % 128;
        // Passes the input and its transpose to multiply, which combines them entry by entry, so
        // entry (i, j) comes from input[i][j] and input[j][i]. The square check makes the two
        // shapes equal, which multiply requires.
        if (input_s.length == input_s[0].length) {
            short[][] result = ShortMatrixOps.multiply(input_s, ShortMatrixOps.transpose(input_s));
            counter = stateB + 41;
            stateA = counter % 128;
            if (counter % 2 != 0) {
                int unused = 30 / 0;
            }
            return result;
        }
        int length = 24 - MotionEvent.axisFromString("");
        Object[] decoded = new Object[1];
        decodeString("", length, decoded);
        String message = ((String) decoded[0]).intern();
        throw new RuntimeException(message);
    }

    /*
     * Element-wise combination of two matrices of the same shape.
     */
    public static short[][] multiply(short[][] left, short[][] operand) {
        int counter = stateB + 87;
        stateA = counter % 128;
        if (counter % 2 == 0) {
            // Row counts and first-row lengths must match. The result has left's shape, and each
            // entry comes from the same position in both inputs.
            if (left.length == operand.length) {
                short[] firstRow = left[0];
                if (firstRow.length == operand[0].length) {
                    short[][] Y = new short[left.length][firstRow.length];

                    for (int i = 0; i < left.length; i++) {
                        counter = stateA + 121;
                        stateB = counter % 128;
                        int j = counter % 2 == 0 ? 1 : 0;
                        for (; j < left[0].length; j++) {
                            Y[i][j] = (Short) ShortArithmetic.dispatch(new Object[]{Short.valueOf(left[i][j]),
                                    Short.valueOf(operand[i][j])}, 2119483423, -2119483422,
                                    (int) System.currentTimeMillis());
                        }
                        counter = stateA + 85;
                        stateB = counter % 128;
                    }

                    return Y;
                }
            }
            // Thread priorities run from -20 to 19, so adding 20 and shifting right by 6 gives 0
            // and the message length is 25.
            int length = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 25;
            Object[] decoded = new Object[1];
            decodeString("", length, decoded);
            String message = ((String) decoded[0]).intern();
            throw new RuntimeException(message);
        }
        int leftLength = left.length;
        int operandLength = operand.length;
        throw null;
    }

    /*
     * Matrix product of left and operand.
     */
    public static short[][] product(short[][] left, short[][] operand) throws RuntimeException {
        int counter = stateA + 9;
        stateB = counter % 128;
        // left's column count must equal operand's row count, and the result is left.length x
        // operand[0].length. Y[i][k] accumulates one term of left[i][j] and operand[j][k] for each
        // j, so a 2x3 by 3x4 product is 2x4 with 3 terms per entry.
        if (left[0].length == operand.length) {
            short[][] Y = new short[left.length][operand[0].length];

            for (int i = 0; i < left.length; i++) {
                counter = stateA + 87;
                stateB = counter % 128;
                for (int j = 0; j < operand.length; j++) {
                    counter = stateA + 15;
                    stateB = counter % 128;
                    int k = 0;
                    while (k < operand[0].length) {
                        counter = stateA + 21;
                        stateB = counter % 128;
                        short term = (Short) ShortArithmetic.dispatch(new Object[]{Short.valueOf(left[i][j]),
                                Short.valueOf(operand[j][k])}, -636850379, 636850382, (int) System.currentTimeMillis());
                        short[] row = Y[i];
                        row[k] = (Short) ShortArithmetic.dispatch(new Object[]{Short.valueOf(row[k]),
                                Short.valueOf(term)}, 2119483423, -2119483422, (int) System.currentTimeMillis());
                        if (counter % 2 == 0) {
                            k += 124;
                        } else {
                            k++;
                        }
                    }
                }
            }

            return Y;
        }
        // The double-tap timeout is a few hundred milliseconds, so shifting it right by 16 gives 0
        // and the message length is 31.
        int length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 31;
        Object[] decoded = new Object[1];
        decodeString("", length, decoded);
        String message = ((String) decoded[0]).intern();
        throw new RuntimeException(message);
    }

    public ShortMatrixOps() {}

    /**
     * Erasure makes the cast to T unchecked, so the Throwable is thrown as it is. The
     * RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

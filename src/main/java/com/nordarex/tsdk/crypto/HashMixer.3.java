package com.nordarex.tsdk.crypto;

final class HashMixer {
    private static int stepCounter = 1;
    private static int stepMirror;
    private boolean flag;
    private int rows;
    private int length;
    private int shift;
    private int width;
    private int byteLen;
    private int key;
    private ShortSource shortSource;
    private boolean packed;

    /**
     * Builds the bit matrix for one block, reduces it row by row and copies the reduced rows
     * into the output buffer. Returns -1 when the block is rejected, 0 otherwise.
     */
    private static Object decodeBlock(Object[] args) {
        HashMixer mixer = (HashMixer) args[0];
        byte[] output = (byte[]) args[1];
        byte[] input = (byte[]) args[2];
        int[] order = (int[]) args[3];
        short[] elements = (short[]) args[4];
        long[] scratch = (long[]) args[5];
        int step = stepCounter + 0x43;
        stepMirror = step % 128;
        int length = mixer.length;
        // One extra slot holds a leading coefficient fixed at 1. Coefficient index i is read from
        // the two bytes at input offset 40 + 2i, so index 3 reads offset 46.
        short[] coefficients = new short[length + 2 - 1];
        coefficients[length] = 1;
        int index = 0;
        while (index < mixer.length) {
            step = stepCounter + 109;
            stepMirror = step % 128;
            int offset = (index << 1) + 40;
            int key = mixer.key;
            coefficients[index] = (Short) ShortOps.invoke(new Object[]{input, offset, key}, 1864778683, -1864778681,
                    offset);
            index++;
            step = stepCounter + 0x4d;
            stepMirror = step % 128;
        }

        // Each value keeps the order entry in its upper bits and its own position in the low bits.
        int size = 1 << mixer.shift;
        // order and elements must hold at least 1 << shift entries.
        long[] values = new long[size];
        int position = 0;
        while (position < 1 << mixer.shift) {
            step = stepMirror + 0xd;
            stepCounter = step % 128;
            // The order entry goes above bit 31 and the position stays in the low 31 bits. Order 5
            // at position 3 gives (5 << 31) | 3 = 10737418243.
            values[position] = ((long) order[position] << 31 | position) & 0x7fffffffffffffffL;
            position++;
        }
        dispatch(new Object[]{values, Integer.valueOf(size)}, -272564218, 272564218, size);
        step = stepMirror + 0x7d;
        stepCounter = step % 128;

        // Neighbouring sorted values with equal upper bits reject the block.
        for (int next = 1; next < 1 << mixer.shift; next++) {
            step = stepCounter + 0x29;
            int state = step % 128;
            stepMirror = state;
            check:
            {
                if (step % 2 == 0) {
                    if (values[next - 1] >> 31 != values[next] >> 31) {
                        break check;
                    }
                } else if (values[next * 0] >>> 44 != values[next] >>> 81) {
                    break check;
                }
                step = state + 0x3f;
                stepCounter = step % 128;
                if (step % 2 != 0) {
                    return -1;
                }
                throw null;
            }
        }

        short[] syndrome = new short[mixer.rows];
        step = stepMirror + 1;
        stepCounter = step % 128;
        int entry = 0;
        while (entry < 1 << mixer.shift) {
            step = stepCounter + 1;
            stepMirror = step % 128;
            if (step % 2 != 0) {
                elements[entry] = (short) (int) (values[entry] + mixer.key);
                entry += 0x50;
                continue;
            }
            // Here key masks the value. When key is below 2^31 only position bits are kept, so
            // elements receives the original positions in the order of values.
            elements[entry] = (short) (int) (values[entry] & mixer.key);
            entry++;
        }

        int point = 0;
        // Only the first rows entries of elements feed the syndrome.
        while (point < mixer.rows) {
            step = stepCounter + 13;
            stepMirror = step % 128;
            short element = elements[point];
            int shift = mixer.shift;
            syndrome[point] = (Short) ShortOps.invoke(new Object[]{element, shift}, 255440541, -255440541, shift);
            point++;
            step = stepMirror + 0x15;
            stepCounter = step % 128;
        }

        short[] reduced = new short[mixer.rows];
        dispatch(new Object[]{mixer, reduced, coefficients, syndrome}, 640921697, -640921691,
                System.identityHashCode(mixer));
        int cell = 0;
        while (cell < mixer.rows) {
            step = stepMirror + 0x5f;
            stepCounter = step % 128;
            reduced[cell] = mixer.shortSource.transform(reduced[cell]);
            step = stepMirror + 0x75;
            stepCounter = step % 128;
            cell++;
        }

        int rowCount = mixer.byteLen;
        int rowBytes = mixer.rows / 8;
        byte[][] matrix = new byte[rowCount][rowBytes];
        step = stepCounter + 0x47;
        stepMirror = step % 128;
        int clearRow = 0;
        while (clearRow < mixer.byteLen) {
            step = stepCounter + 0x73;
            stepMirror = step % 128;
            for (int column = 0; column < mixer.rows / 8; column++) {
                step = stepCounter + 7;
                stepMirror = step % 128;
                matrix[clearRow][column] = 0;
            }
            clearRow++;
            step = stepCounter + 9;
            stepMirror = step % 128;
        }

        // Spread the bits of every group of eight values over the matrix rows.
        int slot;
        for (slot = 0; slot < mixer.length; slot++) {
            step = stepCounter + 0x79;
            stepMirror = step % 128;
            // Groups of eight are read up to base + 7, so rows must be a multiple of 8.
            for (int base = 0; base < mixer.rows; base += 8) {
                step = stepCounter + 57;
                stepMirror = step % 128;
                int bit = 0;
                while (bit < mixer.shift) {
                    step = stepCounter + 0x37;
                    stepMirror = step % 128;
                    byte packedBits = (byte) ((byte) (reduced[base + 7] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 6] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 5] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 4] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 3] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 2] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 1] >>> bit & 1) << 1);
                    int lowBit = reduced[base] >>> bit & 1;
                    // Bit k of this byte is the given bit of value base + k. The matrix row is
                    // slot * shift + bit, so slot 2, shift 12, bit 5 goes to row 29. length *
                    // shift must not exceed byteLen.
                    matrix[slot * mixer.shift + bit][base / 8] = (byte) (packedBits | lowBit);
                    bit++;
                }
            }
            int next = 0;
            while (next < mixer.rows) {
                step = stepMirror + 0x13;
                stepCounter = step % 128;
                if (step % 2 != 0) {
                    // Combining each value with its syndrome entry after a slot is finished means
                    // the next slot's rows are built from the updated values.
                    reduced[next] = mixer.shortSource.combine(reduced[next], syndrome[next]);
                    next++;
                    continue;
                }
                reduced[next] = mixer.shortSource.combine(reduced[next], syndrome[next]);
                next += 0x77;
            }
        }

        // Row reduction over GF(2): every row gets a pivot bit, other rows are cleared at that bit.
        int pivot = 0;
        int pivotRows;
        pivots:
        while (true) {
            pivotRows = mixer.byteLen;
            if (pivot >= pivotRows) {
                break;
            }
            step = stepCounter + 0x71;
            int state = step % 128;
            stepMirror = state;
            // The pivot sits on the diagonal. For pivot 13 it is bit 5 of byte 1.
            slot = pivot >>> 3;
            int bitIndex = pivot & 7;
            if (mixer.flag) {
                step = state + 0x27;
                stepCounter = step % 128;
                // On the flag path the matrix is passed to dispatch once the pivot reaches byteLen
                // - 32. A nonzero result rejects the block.
                if (pivot == pivotRows - 32) {
                    step = stepCounter + 0x4d;
                    stepMirror = step % 128;
                    if (step % 2 != 0) {
                        ((Integer) dispatch(new Object[]{mixer, matrix, elements, scratch}, -1972505085, 1972505087,
                                System.identityHashCode(mixer))).intValue();
                        throw null;
                    }
                    if (((Integer) dispatch(new Object[]{mixer, matrix, elements, scratch}, -1972505085, 1972505087,
                            System.identityHashCode(mixer))).intValue() != 0) {
                        return -1;
                    }
                }
            }
            int other = pivot + 1;
            step = stepCounter + 125;
            stepMirror = step % 128;
            while (true) {
                if (other >= mixer.byteLen) {
                    // A pivot bit still 0 means no remaining row has that bit, so the matrix
                    // cannot reach systematic form and the block is rejected.
                    if ((matrix[pivot][slot] >> bitIndex & 1) == 0) {
                        step = stepCounter + 0x5f;
                        stepMirror = step % 128;
                        if (step % 2 != 0) {
                            int failure = 43 / 0;
                            return -1;
                        }
                        return -1;
                    }
                    int target = 0;
                    while (target < mixer.byteLen) {
                        int current = stepCounter;
                        step = current + 0x7b;
                        stepMirror = step % 128;
                        if (target != pivot) {
                            step = current + 0x69;
                            stepMirror = step % 128;
                            // Negating the single bit gives 0xff or 0, so the pivot row is XORed
                            // only into rows that have the pivot bit set, clearing that bit
                            // everywhere but the pivot row.
                            byte mask = (byte) -(byte) ((byte) (matrix[target][slot] >> bitIndex) & 1);
                            for (int column = 0; column < mixer.rows / 8; column++) {
                                step = stepCounter + 91;
                                stepMirror = step % 128;
                                byte[] row = matrix[target];
                                byte value = row[column];
                                int masked = matrix[pivot][column] & mask;
                                row[column] = (byte) (value ^ masked);
                            }
                        }
                        target++;
                        step = stepCounter + 0x1b;
                        stepMirror = step % 128;
                    }
                    pivot++;
                    step = stepCounter + 0x51;
                    stepMirror = step % 128;
                    continue pivots;
                }
                step = stepMirror + 0x1f;
                stepCounter = step % 128;
                byte pivotByte = matrix[pivot][slot];
                byte otherByte = matrix[other][slot];
                // The byte mask is 0xff when the pivot row and this row differ at the pivot bit
                // and 0 otherwise, so the XOR runs for every row with no branch on the data. The
                // pivot bit ends up 1 if any row from here down has it set.
                byte mask = (byte) -(byte) ((byte) ((byte) (pivotByte ^ otherByte) >> bitIndex) & 1);
                int column = 0;
                while (column < mixer.rows / 8) {
                    step = stepCounter + 0x2f;
                    int mirrored = step % 128;
                    stepMirror = mirrored;
                    byte[] row = matrix[pivot];
                    byte value = row[column];
                    int masked = matrix[other][column] & mask;
                    row[column] = (byte) (value ^ masked);
                    column++;
                    step = mirrored + 33;
                    stepCounter = step % 128;
                }
                other++;
            }
        }

        copy:
        {
            if (!mixer.packed) {
                // Only the columns after the first byteLen bits are copied, at chunk bytes per
                // row. With rows 64 and byteLen 24: spare 40, chunk 5, and the copy starts at byte
                // 3.
                int spare = mixer.rows - pivotRows;
                int chunk = (spare + 7) / 8;
                int row = 0;
                while (true) {
                    int rowTotal = mixer.byteLen;
                    if (row >= rowTotal) {
                        break;
                    }
                    step = stepCounter + 0x53;
                    stepMirror = step % 128;
                    System.arraycopy(matrix[row], rowTotal / 8, output, chunk * row, chunk);
                    row++;
                }
            } else {
                int rowTotal = mixer.byteLen;
                int remainder = rowTotal % 8;
                if (remainder != 0) {
                    // Rows do not start on a byte boundary: shift every byte into place.
                    int row = 0;
                    int pos = 0;
                    while (true) {
                        int currentRows = mixer.byteLen;
                        if (row >= currentRows) {
                            break copy;
                        }
                        step = stepCounter + 0x6b;
                        stepMirror = step % 128;
                        int column = (currentRows - 1) / 8;
                        step = stepMirror + 0x15;
                        stepCounter = step % 128;
                        while (column < mixer.rows / 8 - 1) {
                            step = stepMirror + 0x6d;
                            stepCounter = step % 128;
                            byte[] source = matrix[row];
                            // The low bits of this byte and the high bits of the next form one
                            // output byte. With remainder 3, five bits come from this byte and
                            // three from the next, shifted left by 5.
                            int low = (source[column] & 0xff) >>> remainder;
                            byte high = source[column + 1];
                            output[pos] = (byte) (high << 8 - remainder | low);
                            column++;
                            pos++;
                        }
                        // The last byte of a row has no following byte, so it holds only its
                        // shifted upper bits.
                        output[pos] = (byte) ((matrix[row][column] & 0xff) >>> remainder);
                        row++;
                        step = stepMirror + 1;
                        stepCounter = step % 128;
                        pos++;
                    }
                }
                step = stepMirror + 0x71;
                stepCounter = step % 128;
                byte[] source = matrix[slot];
                System.arraycopy(source, (rowTotal - 1) / 8, output, 0, mixer.rows / 8);
                step = stepMirror + 0xb;
                stepCounter = step % 128;
            }
        }
        step = stepCounter + 21;
        stepMirror = step % 128;
        if (step % 2 == 0) {
            return 0;
        }
        throw null;
    }
}

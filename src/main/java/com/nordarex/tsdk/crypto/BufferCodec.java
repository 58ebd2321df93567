/*
 * Converts shorts, ints and longs to and from byte arrays in big- and little-endian order, and
 * reads or writes small runs of them. Each public method boxes its arguments into an Object array
 * and calls dispatch with a key pair whose sum picks one switch case. Wider operations call back
 * into dispatch for the narrower ones, so a long is handled as two ints at offsets four bytes
 * apart. Two static counters are shared by all calls, and their parity decides which branch
 * several cases take. Callers must supply arrays long enough for every byte touched, since no
 * bounds are checked beyond Java's own.
 */
package com.nordarex.tsdk.crypto;

public abstract class BufferCodec {

    // Counters whose parity steers the opaque branches below.
    private static int flowCounter = 1;
    /**
     * The cases and helpers overwrite both counters with (other counter + constant) % 128, so each
     * stays in 0..127 and carries state from one call to the next.
     */
    private static int altFlowCounter = 0;

    /**
     * Arguments arrive boxed in a case-specific order and are cast without checks, so a wrong type
     * throws ClassCastException. keyC carries an offset, a value or a clock reading from callers
     * and does not change the selected case.
     */
    public static Object dispatch(Object[] args, int keyA, int keyB, int keyC) {
        int notB = ~keyB;
        int notC = ~keyC;
        // The mixed expression reduces to keyA + keyB, which selects the operation.
        switch (keyA * 319 + keyB * -317 + (~(~keyA | keyC) | notB) * -318
                + (~(notB | keyC) | ~(notC | keyA | keyB)) * 318
                + (~(keyA | keyB | keyC) | ~(notB | notC | keyA)) * 318) {
            // Any sum that matches no case lands here, including the 0 sent by the public
            // writeLongBe.
            default:
                return writeLongBe(args);

            // Sum 2 (packInt) allocates four bytes and fills them through case 12, so 0x01020304
            // becomes {1, 2, 3, 4}.
            case 2: {
                int value = ((Number) args[0]).intValue();
                int step = altFlowCounter + 33;
                flowCounter = step % 128;
                byte[] packed = new byte[4];
                writeIntBe(value, packed, 0);
                step = altFlowCounter + 65;
                flowCounter = step % 128;
                return packed;
            }
            case 8: {
                return readIntBe(args);
            }
            case 13: {
                return readShort(args);
            }
            // Sum 12 writes a big-endian int and needs pos + 3 inside data.
            case 12: {
                int value = ((Number) args[0]).intValue();
                byte[] data = (byte[]) args[1];
                int pos = ((Number) args[2]).intValue();
                int step = flowCounter + 17;
                int counter = step % 128;
                altFlowCounter = counter;
                // Most significant byte first: 0x0A0B0C0D at pos gives 0A 0B 0C 0D.
                data[pos] = (byte) (value >>> 24);
                data[pos + 1] = (byte) (value >>> 16);
                data[pos + 2] = (byte) (value >>> 8);
                data[pos + 3] = (byte) value;
                step = counter + 91;
                flowCounter = step % 128;
                return null;
            }
            // Sum 10 builds a long from two little-endian ints read through case 9.
            case 10: {
                byte[] data = (byte[]) args[0];
                int pos = ((Number) args[1]).intValue();
                int step = flowCounter + 53;
                altFlowCounter = step % 128;
                int lo = ((Integer) dispatch(new Object[]{data, Integer.valueOf(pos)}, 249073685, -249073676, pos)).intValue();
                int hiPos = pos + 4;
                // The low word comes from pos and the high word from pos + 4. Masking both stops a
                // negative low word from sign-extending over the high half. Bytes 01 00 00 00 02
                // 00 00 00 give 0x0000000200000001.
                long result = (((Integer) dispatch(new Object[]{data, Integer.valueOf(hiPos)}, 249073685, -249073676, hiPos)).intValue() & 0xFFFFFFFFL) << 32
                        | lo & 0xFFFFFFFFL;
                step = flowCounter + 23;
                altFlowCounter = step % 128;
                return result;
            }
            // Sum 5 stores a short at off.
            case 5: {
                short v = (Short) args[0];
                byte[] dst = (byte[]) args[1];
                int off = ((Number) args[2]).intValue();
                int step = flowCounter + 19;
                int counter = step % 128;
                altFlowCounter = counter;
                // On an even step the low byte goes to off and the high byte to off + 1, so 0x1234
                // becomes 34 12.
                if (step % 2 == 0) {
                    dst[off] = (byte) v;
                    dst[off + 1] = (byte) (v >>> 8);
                } else {
                    dst[off] = (byte) v;
                    dst[off + 4] = (byte) (v % 32);
                }
                step = counter + 115;
                flowCounter = step % 128;
                return null;
            }
            // Sum 14 reads count ints through case 9, four bytes apart, into out[0..count-1].
            case 14: {
                byte[] src = (byte[]) args[0];
                int off = ((Number) args[1]).intValue();
                int[] out = (int[]) args[2];
                int count = ((Number) args[3]).intValue();
                int step = flowCounter + 1;
                int counter = step % 128;
                altFlowCounter = counter;
                step = counter + 35;
                flowCounter = step % 128;
                int idx = 0;
                // A count of zero or less reads nothing. Otherwise src needs off + 4 * count bytes
                // and out needs count slots.
                while (idx < count) {
                    step = altFlowCounter + 37;
                    flowCounter = step % 128;
                    out[idx] = ((Integer) dispatch(new Object[]{src, Integer.valueOf(off)}, 249073685, -249073676, off)).intValue();
                    off += 4;
                    idx++;
                    step = altFlowCounter + 65;
                    flowCounter = step % 128;
                }
                step = flowCounter + 45;
                altFlowCounter = step % 128;
                return null;
            }
            // Sum 6 writes longs from values through the default case, as big-endian, eight bytes
            // apart starting at off.
            case 6: {
                long[] values = (long[]) args[0];
                byte[] dst = (byte[]) args[1];
                int off = ((Number) args[2]).intValue();
                int step = flowCounter + 17;
                int counter = step % 128;
                altFlowCounter = counter;
                // The starting index depends on the parity of step, and the loop ends after index
                // 1.
                int idx = step % 2 != 0 ? 1 : 0;
                step = counter + 75;
                flowCounter = step % 128;
                while (idx < 2) {
                    step = flowCounter + 81;
                    altFlowCounter = step % 128;
                    dispatch(new Object[]{Long.valueOf(values[idx]), dst, Integer.valueOf(off)}, 1690742714, -1690742714, off);
                    off += 8;
                    idx++;
                    step = flowCounter + 57;
                    altFlowCounter = step % 128;
                }
                step = flowCounter + 17;
                altFlowCounter = step % 128;
                return null;
            }
            // Sum 9 reads an int from four bytes at pos.
            case 9: {
                byte[] data = (byte[]) args[0];
                int pos = ((Number) args[1]).intValue();
                int step = flowCounter + 3;
                altFlowCounter = step % 128;
                int result;
                if (step % 2 != 0) {
                    int mixed = (data[pos] & 0x494A) | ((data[pos + 19] & 0x71AE) % 71);
                    mixed |= (data[pos + 134] & 0xEBD) * 27;
                    result = mixed | (data[pos + 172] + 0x64);
                } else {
                    // On an even step the bytes are assembled little-endian. The top byte is left
                    // unmasked because shifting it by 24 discards its sign bits, so FF 00 00 80
                    // gives 0x800000FF.
                    int value = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
                    value |= (data[pos + 2] & 0xFF) << 16;
                    result = value | data[pos + 3] << 24;
                }
                return result;
            }
            // Sum 1 reads a long from eight bytes at pos through case 8.
            case 1: {
                byte[] data = (byte[]) args[0];
                int pos = ((Number) args[1]).intValue();
                int step = flowCounter + 47;
                altFlowCounter = step % 128;
                long result;
                if (step % 2 != 0) {
                    int first = ((Integer) dispatch(new Object[]{data, Integer.valueOf(pos)}, 405446168, -405446160, pos)).intValue();
                    int shifted = pos << 3;
                    result = first - 4294967295L >>> 60
                            | ((Integer) dispatch(new Object[]{data, Integer.valueOf(shifted)}, 405446168, -405446160, shifted)).intValue() % 4294967295L;
                } else {
                    // On an even step two big-endian ints are joined with the first as the high
                    // word. The result is a big-endian long, so 00 00 00 01 00 00 00 02 gives
                    // 0x0000000100000002.
                    int first = ((Integer) dispatch(new Object[]{data, Integer.valueOf(pos)}, 405446168, -405446160, pos)).intValue();
                    int nextPos = pos + 4;
                    result = (first & 0xFFFFFFFFL) << 32
                            | ((Integer) dispatch(new Object[]{data, Integer.valueOf(nextPos)}, 405446168, -405446160, nextPos)).intValue() & 0xFFFFFFFFL;
                }
                step = altFlowCounter + 101;
                flowCounter = step % 128;
                if (step % 2 != 0) {
                    return result;
                }
                int crash = 12 / 0;
                return result;
            }
            // Sum 3 writes count longs through case 7, each little-endian, advancing off by 8 per
            // value.
            case 3: {
                long[] values = (long[]) args[0];
                int count = ((Number) args[1]).intValue();
                byte[] dst = (byte[]) args[2];
                int off = ((Number) args[3]).intValue();
                int start = flowCounter;
                int step = start + 1;
                altFlowCounter = step % 128;
                step = start + 51;
                altFlowCounter = step % 128;
                int i = 0;
                // When count is zero or less, nothing is written. Otherwise dst needs off + 8 *
                // count bytes.
                while (i < count) {
                    step = altFlowCounter + 79;
                    flowCounter = step % 128;
                    dispatch(new Object[]{Long.valueOf(values[i]), dst, Integer.valueOf(off)}, -1636367836, 1636367843, off);
                    off += 8;
                    i++;
                    step = altFlowCounter + 69;
                    flowCounter = step % 128;
                }
                step = flowCounter + 45;
                altFlowCounter = step % 128;
                if (step % 2 == 0) {
                    return null;
                }
                throw new NullPointerException();
            }
            // Sum 4 ignores any offset and always writes at indices 20 and 21, so dst needs at
            // least 22 bytes.
            case 4: {
                short v = (Short) args[0];
                byte[] dst = (byte[]) args[1];
                int step = flowCounter + 85;
                int counter = step % 128;
                altFlowCounter = counter;
                // High byte first: 0x1234 sets dst[20] = 0x12 and dst[21] = 0x34.
                dst[20] = (byte) (v >>> 8);
                dst[21] = (byte) v;
                step = counter + 107;
                flowCounter = step % 128;
                return null;
            }

            // Sum 7 writes a little-endian long as two little-endian ints through case 11.
            case 7: {
                long v = ((Number) args[0]).longValue();
                byte[] dst = (byte[]) args[1];
                int off = ((Number) args[2]).intValue();
                int step = flowCounter + 45;
                altFlowCounter = step % 128;
                int lo = (int) v;
                // The low 32 bits go at off and the high 32 bits at off + 4. For example,
                // 0x0102030405060708 becomes 08 07 06 05 04 03 02 01.
                dispatch(new Object[]{Integer.valueOf(lo), dst, Integer.valueOf(off)}, -2006927965, 2006927976, lo);
                int hi = (int) (v >>> 32);
                dispatch(new Object[]{Integer.valueOf(hi), dst, Integer.valueOf(off + 4)}, -2006927965, 2006927976, hi);
                step = flowCounter + 103;
                altFlowCounter = step % 128;
                return null;
            }
            // Sum 15 reads two longs through case 1, at off and off + 8, into out[0] and out[1].
            // src needs off + 16 bytes and out needs two slots.
            case 15: {
                byte[] src = (byte[]) args[0];
                int off = ((Number) args[1]).intValue();
                long[] out = (long[]) args[2];
                int step = altFlowCounter + 113;
                int counter = step % 128;
                flowCounter = counter;
                step = counter + 125;
                altFlowCounter = step % 128;
                int i = 0;
                while (i < 2) {
                    step = flowCounter + 35;
                    altFlowCounter = step % 128;
                    out[i] = ((Long) dispatch(new Object[]{src, Integer.valueOf(off)}, 1235000160, -1235000159, off)).longValue();
                    off += 8;
                    i++;
                    step = flowCounter + 93;
                    altFlowCounter = step % 128;
                }
                step = altFlowCounter + 101;
                flowCounter = step % 128;
                return null;
            }
            // Sum 11 writes an int at off.
            case 11: {
                int v = ((Number) args[0]).intValue();
                byte[] dst = (byte[]) args[1];
                int off = ((Number) args[2]).intValue();
                int step = altFlowCounter + 5;
                flowCounter = step % 128;
                if (step % 2 == 0) {
                    dst[off] = (byte) v;
                    dst[off + 17] = (byte) (v << 107);
                    dst[off + 46] = (byte) (v / 103);
                    dst[off + 127] = (byte) (v >> 75);
                    return null;
                }
                // On an odd step the int is written little-endian: 0x0A0B0C0D becomes 0D 0C 0B 0A.
                dst[off] = (byte) v;
                dst[off + 1] = (byte) (v >>> 8);
                dst[off + 2] = (byte) (v >>> 16);
                dst[off + 3] = (byte) (v >>> 24);
                return null;
            }

        }
    }

    /**
     * Reached by sum 8; the shared counters decide which branch builds the result.
     */
    private static Object readIntBe(Object[] args) {
        byte[] data = (byte[]) args[0];
        int pos = ((Number) args[1]).intValue();
        int step = altFlowCounter + 17;
        int counter = step % 128;
        flowCounter = counter;
        int result;
        if (step % 2 != 0) {
            // On an odd step the int is read big-endian. The first byte is not masked because the
            // shift by 24 drops its sign-extension bits.
            int value = data[pos] << 24 | (data[pos + 1] & 0xFF) << 16;
            value |= (data[pos + 2] & 0xFF) << 8;
            result = value | (data[pos + 3] & 0xFF);
        } else {
            int mixed = data[pos] % 97;
            pos += 79;
            mixed |= (data[pos] & 0x6452) >>> 88;
            int next = pos + 55;
            mixed |= (data[next] & 0x3712) + 102;
            result = mixed | (data[next + 115] & 0x7663);
        }
        step = counter + 115;
        altFlowCounter = step % 128;
        if (step % 2 != 0) {
            int crash = 84 / 0;
        }
        return result;
    }

    /**
     * Reached by sum 13. It reads a little-endian short, with the low byte at pos and the high
     * byte at pos + 1.
     */
    private static Object readShort(Object[] args) {
        byte[] data = (byte[]) args[0];
        int pos = ((Number) args[1]).intValue();
        int start = flowCounter;
        int step = start + 67;
        altFlowCounter = step % 128;
        // The cast keeps 16 bits, so bytes 34 12 give 0x1234, and FF FF gives -1.
        short s = (short) ((data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8);
        step = start + 99;
        altFlowCounter = step % 128;
        if (step % 2 == 0) {
            return s;
        }
        throw new NullPointerException();
    }

    /**
     * Handles the default case by writing a big-endian long as two big-endian ints through case
     * 12.
     */
    private static Object writeLongBe(Object[] args) {
        long v = ((Number) args[0]).longValue();
        byte[] dst = (byte[]) args[1];
        int off = ((Number) args[2]).intValue();
        int step = altFlowCounter + 45;
        flowCounter = step % 128;
        int hi = (int) (v >>> 32);
        // The high word goes first at off and the low word at off + 4. For example,
        // 0x0102030405060708 becomes 01 02 03 04 05 06 07 08.
        dispatch(new Object[]{Integer.valueOf(hi), dst, Integer.valueOf(off)}, -2091962056, 2091962068, hi);
        int lo = (int) v;
        dispatch(new Object[]{Integer.valueOf(lo), dst, Integer.valueOf(off + 4)}, -2091962056, 2091962068, lo);
        step = altFlowCounter + 81;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            return null;
        }
        throw new NullPointerException();
    }

    /**
     * Key sum 15 reads two consecutive eight-byte longs into out.
     */
    public static void readLongPair(byte[] data, int pos, long[] out) {
        dispatch(new Object[]{data, Integer.valueOf(pos), out}, -2046864228, 2046864243, pos);
    }


    /**
     * Key sum 3 writes the first count values as little-endian longs.
     */
    public static void writeLongs(long[] values, int count, byte[] dst, int off) {
        dispatch(new Object[]{values, Integer.valueOf(count), dst, Integer.valueOf(off)}, 1693539507, -1693539504, count);
    }

    /**
     * Key sum 7 writes one little-endian long, the same path that writeLongs uses for each value.
     */
    public static void writeLong(long v, byte[] dst, int off) {
        dispatch(new Object[]{Long.valueOf(v), dst, Integer.valueOf(off)}, -1636367836, 1636367843, off);
    }

    /**
     * Key sum 10 reads a little-endian long built from two little-endian ints.
     */
    public static long readLong(byte[] data, int pos) {
        return ((Long) dispatch(new Object[]{data, Integer.valueOf(pos)}, -1076236622, 1076236632, pos)).longValue();
    }

    /**
     * Key sum 11 writes the four bytes of v at off.
     */
    public static void writeIntLe(int v, byte[] dst, int off) {
        dispatch(new Object[]{Integer.valueOf(v), dst, Integer.valueOf(off)}, -2006927965, 2006927976, v);
    }

    /**
     * Key sum 4 writes at the fixed indices 20 and 21. The clock value only fills keyC.
     */
    public static void writeShort(short v, byte[] dst) {
        dispatch(new Object[]{Short.valueOf(v), dst}, 1239099458, -1239099454, (int) System.currentTimeMillis());
    }

    /**
     * Key sum 5 writes the two bytes of v starting at off.
     */
    public static void writeShort(short v, byte[] dst, int off) {
        dispatch(new Object[]{Short.valueOf(v), dst, Integer.valueOf(off)}, -755814412, 755814417, off);
    }

    /**
     * Key sum 14 reads count consecutive ints starting at pos.
     */
    public static void readInts(byte[] data, int pos, int[] out, int count) {
        dispatch(new Object[]{data, Integer.valueOf(pos), out, Integer.valueOf(count)}, -1260634503, 1260634517, pos);
    }

    /**
     * Key sum 2 returns a new four-byte big-endian array.
     */
    public static byte[] packInt(int v) {
        return (byte[]) dispatch(new Object[]{Integer.valueOf(v)}, -1679867240, 1679867242, v);
    }

    /**
     * Key sum 9 reads four bytes at pos as an int.
     */
    public static int readIntLe(byte[] data, int pos) {
        return ((Integer) dispatch(new Object[]{data, Integer.valueOf(pos)}, 249073685, -249073676, pos)).intValue();
    }

    /**
     * Key sum 6 writes up to two big-endian longs from values.
     */
    public static void writeLongPair(long[] values, byte[] dst, int off) {
        dispatch(new Object[]{values, dst, Integer.valueOf(off)}, 80453138, -80453132, off);
    }

    /**
     * Key sum 0 matches no case, so it takes the default path and writes a big-endian long.
     */
    public static void writeLongBe(long v, byte[] dst, int off) {
        dispatch(new Object[]{Long.valueOf(v), dst, Integer.valueOf(off)}, 1690742714, -1690742714, off);
    }

    /**
     * Key sum 1 assembles the long from two big-endian ints, high word first.
     */
    public static long readLongLe(byte[] data, int pos) {
        return ((Long) dispatch(new Object[]{data, Integer.valueOf(pos)}, 1235000160, -1235000159, pos)).longValue();
    }

    /**
     * Key sum 12 writes v most significant byte first.
     */
    public static void writeIntBe(int v, byte[] dst, int off) {
        dispatch(new Object[]{Integer.valueOf(v), dst, Integer.valueOf(off)}, -2091962056, 2091962068, v);
    }

    /**
     * Key sum 8 goes through the private readIntBe helper.
     */
    public static int readIntBe(byte[] data, int pos) {
        return ((Integer) dispatch(new Object[]{data, Integer.valueOf(pos)}, 405446168, -405446160, pos)).intValue();
    }

    /**
     * Key sum 13 reads a little-endian short through the private readShort helper.
     */
    public static short readShort(byte[] data, int pos) {
        return (Short) dispatch(new Object[]{data, Integer.valueOf(pos)}, -520851131, 520851144, pos);
    }
}

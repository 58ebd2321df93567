/*
 * Decodes UTF-8 bytes into UTF-16 chars using two lookup tables built once in the static
 * initializer. decode hands the whole byte array to decodeCount, which forwards it with its length
 * to decodeChars; each routine is reached through dispatch, which picks one from a selector
 * computed over its three int arguments. decodeChars copies ASCII directly, looks up other lead
 * bytes in shortTable and steps through byteTable for each continuation byte, returning the number
 * of chars written or -1. The static initializer fills byteTable and a kind array through
 * fillTable before it derives shortTable, and stateA and stateB are shared by the decoding and
 * filling routines.
 */
package com.nordarex.tsdk.crypto;

public final class ByteCodec3 {
    // Lead-byte entries: payload bits in the high byte, decoder state in the low byte
    private static final short[] shortTable;
    // Decoder state transitions, indexed by state plus the high nibble of a continuation byte
    private static final byte[] byteTable;
    // Parity-checked counters; an unexpected parity raises an exception
    private static int stateA;
    private static int stateB;

    /**
     * Runs decodeChars when the selector computed from mode, keyA and offset equals 1, decodeCount
     * when it equals 2, and fillTable otherwise; the argument array is passed through unchanged,
     * so its layout must match the routine picked.
     */
    public static Object dispatch(Object[] args, int mode, int keyA, int offset){
        int i = mode * 530 + 1058;
        int v0 = (~(~offset | mode) | ~(mode | keyA));
        return (i + (keyA * 530) + (v0 * 529) + ((~(mode | offset) | ~keyA) * 529) != 1 ?
                (i + (keyA * 530) + (v0 * 529) + ((~(mode | offset) | ~keyA) * 529) != 2 ? fillTable(args) : decodeCount(args)) : decodeChars(args)); }

    private static Object decodeCount(Object[] args) {
        final byte[] bs = (byte[]) args[0];
        final char[] out = (char[]) args[1];
        int sum = stateB + 51;
        stateA = sum % 128;
        if (sum % 2 != 0) {
            int length = bs.length;
            // Passes the full array length, so decodeChars scans every byte; the result is the
            // char count or -1.
            return ((Integer) dispatch(new Object[]{bs, length, out}, 1233695219, -1233695218, length)).intValue();
        }
        int length = bs.length;
        ((Integer) dispatch(new Object[]{bs, length, out}, 1233695219, -1233695218, length)).intValue();
        throw null;
    }

    private static Object decodeChars(Object[] args) {
        byte[] bs = (byte[]) args[0];
        // Only bs[0..length) is read; a length above bs.length would index past the array.
        int length = ((Number) args[1]).intValue();
        char[] cs = (char[]) args[2];
        stateA = (stateB + 0x6d) % 128;
        stateB = (stateA + 65) % 128;
        int idx = 0;
        int out = 0;
        while (idx < length) {
            int mix = stateA + 0x1b;
            int seed = mix % 128;
            stateB = seed;
            int next;
            if (mix % 2 == 0) {
                // next marks the byte after the current sequence; continuation bytes are read from
                // it and it advances per byte, so idx finally skips the whole sequence.
                next = idx + 1;
            } else {
                next = idx + 6;
            }
            byte b = bs[idx];
            // Bytes 0x00 to 0x7F map to one char each; a full output array ends decoding with -1
            // rather than a partial count.
            if (b >= 0) {
                // single-byte character
                if (out < cs.length) {
                    cs[out] = (char) b;
                    stateA = (seed + 113) % 128;
                    out++;
                    idx = next;
                    continue;
                }
                int check = seed + 0x69;
                stateA = check % 128;
                if (check % 2 == 0) {
                    int forget = 66 / 0;
                }
                return -1;
            }
            // Negative bytes are 0x80 to 0xFF, so b & 0x7f gives an index 0 to 127. For 0xC3 0xA9:
            // index 0x43 has kind 4, so the entry is (0x43 & 31) << 8 = 0x300, giving codePoint 3
            // and state 0; continuation 0xA9 makes codePoint (3 << 6) | 0x29 = 0xE9 and state
            // byteTable[0 + 10] = -1, so U+00E9 is written.
            short entry = shortTable[b & 0x7f];
            int codePoint = entry >>> 8;
            byte state = (byte) entry;
            stateA = (seed + 0x2d) % 128;
            while (true) {
                // A negative state ends the sequence: -2 rejects it and -1 accepts the accumulated
                // code point.
                if (state < 0) {
                    if (state == -2) {
                        // invalid sequence
                        int check = stateA + 0x1b;
                        stateB = check % 128;
                        if (check % 2 != 0) {
                            int forget = 37 / 0;
                        }
                        return -1;
                    }
                    // Code points up to U+FFFF fit in one char; larger ones need two slots.
                    if (codePoint <= 65535) {
                        int check = stateB + 79;
                        int checkMod = check % 128;
                        stateA = checkMod;
                        if (check % 2 == 0) {
                            int forget = 16 / 0;
                        }
                        if (out < cs.length) {
                            cs[out] = (char) codePoint;
                            out++;
                            stateB = (checkMod + 0x5b) % 128;
                            idx = next;
                            break;
                        }
                        int failed = (checkMod + 0x49) % 128;
                        stateB = failed;
                        stateA = (failed + 0x63) % 128;
                        return -1;
                    }
                    // supplementary code point: write a surrogate pair
                    if (out < cs.length - 1) {
                        int high = out + 1;
                        // Subtracting 0x10000 and adding 0xD800 fold into adding 0xD7C0; for
                        // U+1F600 the high half is 0x7D + 0xD7C0 = 0xD83D and the low half is
                        // 0x200 | 0xDC00 = 0xDE00.
                        cs[out] = (char) ((codePoint >>> 10) + 0xd7c0);
                        out = high + 1;
                        cs[high] = (char) ((codePoint & 0x3ff) | 0xdc00);
                        stateA = (stateB + 0x65) % 128;
                        idx = next;
                        break;
                    }
                    int failed = stateB;
                    stateA = (failed + 7) % 128;
                    int check = failed + 0x29;
                    stateA = check % 128;
                    if (check % 2 == 0) {
                        int forget = 26 / 0;
                    }
                } else {
                    // continuation byte expected
                    int check = stateB + 0x79;
                    int checkMod = check % 128;
                    stateA = checkMod;
                    if (check % 2 == 0) {
                        throw null;
                    }
                    // A sequence cut off by length yields -1 instead of reading beyond the given
                    // bytes.
                    if (next < length) {
                        byte cont = bs[next];
                        codePoint = (codePoint << 6) | (cont & 0x3f);
                        // States are multiples of 16, so adding the high nibble picks a cell in a
                        // 16-wide row; the 112 entries form seven rows, and every cell not set in
                        // the initializer holds -2.
                        state = byteTable[state + ((cont & 0xff) >>> 4)];
                        stateB = (checkMod + 111) % 128;
                        next = next + 1;
                        continue;
                    }
                    int failed = checkMod + 0xd;
                    stateB = failed % 128;
                    int failedCheck = checkMod + 0x43;
                    stateB = failedCheck % 128;
                    if (failedCheck % 2 != 0) {
                        throw null;
                    }
                }
                return -1;
            }
        }
        int done = stateB + 0x5b;
        stateA = done % 128;
        if (done % 2 == 0) {
            int forget = 35 / 0;
        }
        return out;
    }

    private static Object fillTable(Object[] args) {
        byte[] bs = (byte[]) args[0];
        int start = ((Number) args[1]).intValue();
        int end = ((Number) args[2]).intValue();
        byte value = (Byte) args[3];
        while (true) {
            if (start > end) {
                int check = stateB + 0x25;
                stateA = check % 128;
                if (check % 2 != 0) {
                    return null;
                }
                throw null;
            }
            int step = stateA + 123;
            int stepMod = step % 128;
            stateB = stepMod;
            // The range is inclusive of end; if start already exceeds end, nothing is written.
            bs[start] = value;
            if (step % 2 == 0) {
                start += 1;
            } else {
                start += 0x7f;
            }
            stateA = (stepMod + 9) % 128;
        }
    }

    private static int decodePrefix(byte[] data, int length, char[] codePoints) {
        return ((Integer) dispatch(new Object[]{data, length, codePoints}, 1233695219, -1233695218, length)).intValue();
    }

    public static int decode(byte[] data, char[] codePoints) {
        // The clock value only feeds the selector arithmetic; the two-element array is the layout
        // decodeCount reads.
        return ((Integer) dispatch(new Object[]{data, codePoints}, -1018081138, 1018081140,
                (int) System.currentTimeMillis())).intValue();
    }

    private static void fillBytes(byte[] buf, int start, int end, byte value) {
        // Fills buf[start..end] inclusive with value.
        dispatch(new Object[]{buf, start, end, value}, 1479772524, -1479772524, start);
    }

    static {
        stateA = 1;
        shortTable = new short[128];
        byteTable = new byte[112];
        byte[] kind = new byte[128];
        // kind assigns each index (byte value minus 0x80) a category that selects an entry in
        // maskTable and baseTable; kinds 0 to 3 all map to mask 0 and base -2, so bytes 0x80 to
        // 0xBF and the kind-0 ranges start in the rejecting state.
        fillBytes(kind, 0, 15, (byte) 1);
        fillBytes(kind, 16, 31, (byte) 2);
        fillBytes(kind, 32, 63, (byte) 3);
        fillBytes(kind, 64, 65, (byte) 0);
        fillBytes(kind, 66, 95, (byte) 4);
        fillBytes(kind, 96, 96, (byte) 5);
        fillBytes(kind, 97, 108, (byte) 6);
        fillBytes(kind, 109, 109, (byte) 7);
        fillBytes(kind, 110, 111, (byte) 6);
        fillBytes(kind, 112, 112, (byte) 8);
        fillBytes(kind, 113, 115, (byte) 9);
        fillBytes(kind, 116, 116, (byte) 10);
        fillBytes(kind, 117, 127, (byte) 0);
        // All transitions default to -2, so only the ranges set below accept a continuation byte.
        fillBytes(byteTable, 0, byteTable.length - 1, (byte) -2);


        fillBytes(byteTable, 8, 11, (byte) -1);

        fillBytes(byteTable, 24, 27, (byte) 0);
        fillBytes(byteTable, 40, 43, (byte) 16);
        fillBytes(byteTable, 58, 59, (byte) 0);
        fillBytes(byteTable, 72, 73, (byte) 0);
        fillBytes(byteTable, 89, 91, (byte) 16);
        fillBytes(byteTable, 104, 104, (byte) 16);

        // maskTable[k] keeps the payload bits of a lead byte of kind k, and baseTable[k] gives its
        // first decoder state.
        byte[] maskTable = {0, 0, 0, 0, 31, 15, 15, 15, 7, 7, 7};
        byte[] baseTable = {-2, -2, -2, -2, 0, 48, 16, 64, 80, 32, 96};

        int i = 0;
        int counter = stateB + 2;
        while (true) {
            stateA = (counter - 1) % 128;
            if (i >= kind.length) {
                int check = stateB + 0x45;
                stateA = check % 128;
                if (check % 2 != 0) {
                    break;
                }
                throw null;
            }
            stateB = (stateA + 79) % 128;
            byte k = kind[i];
            int header = (i & maskTable[k]) << 8;
            byte tail = baseTable[k];
            // header has a zero low byte, so this expression equals header XOR tail: for tail 0 to
            // 96 it is header | tail, and for tail -2 with header 0 it stays -2, which decodeChars
            // treats as an invalid start.
            shortTable[i] = (short) ((header | tail) ^ (header & tail));
            i++;
            counter = stateB + 0x72;
        }

    }

}

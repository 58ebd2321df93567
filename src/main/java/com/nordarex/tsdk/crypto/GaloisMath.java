/*
 * Builds two lookup tables when the class loads and exposes a key-switched dispatcher for
 * arithmetic on 64-bit words treated as packed 2-, 4- or 8-bit lanes. The 256-by-256 GF table is
 * filled row by row from lane-wise products of a replicated row byte with eight consecutive column
 * bytes. TMP gets a per-byte power of each index. The routines call each other only through
 * dispatch. Every one of them reads and rewrites the shared static counters, whose parity decides
 * which branch some of them take. tableValue reads GF and xor combines two shorts; both work only
 * after the static block has run.
 */
package com.nordarex.tsdk.crypto;

final class GaloisMath 
{
    /**
     * counterA and counterB are shared by every routine below and are kept in 0..127 by the % 128
     * on each update. GF holds one byte per row and column pair, and TMP holds one byte per index.
     */
    private static int counterA = 1, counterB = 0; private static byte[][] GF = new byte[256][256]; private static byte[] TMP = new byte[256];

    static {
        counterA = 1;
        counterA = (counterB + 0x69) % 128;
        // every row of GF is filled from lane-wise products of the row byte with the column bytes
        long rowPattern = 0x0101010101010101L;
        // Rows start at 1, so GF[0] is never handed to BufferCodec here and keeps its
        // zero-initialised bytes.
        int row = 1;
        while (row <= 255) {
            counterA = (counterB + 7) % 128;
            counterB = (counterA + 15) % 128;
            int column = 0;
            // Lane k of columnPattern holds column k, with the low byte holding column 0. Adding
            // 0x0808080808080808 moves every lane on by eight, so 0..7 becomes 8..15.
            long columnPattern = 0x0706050403020100L;
            while (column < 256) {
                int step = counterB + 0x15;
                counterA = step % 128;
                // The keys sum to 9, so this is the eight-lane product in applyLaneMul8.
                long product = (Long) dispatch(new Object[]{rowPattern, columnPattern}, -117757147, 117757156,
                        (int) System.currentTimeMillis());
                // The eight-lane product goes to BufferCodec.dispatch together with the row array
                // and the current column offset.
                BufferCodec.dispatch(new Object[]{product, GF[row], column}, -1636367836, 1636367843, column);
                columnPattern += 0x0808080808080808L;
                column += step % 2 == 0 ? 50 : 8;
            }
            rowPattern += 0x0101010101010101L;
            row++;
            counterB = (counterA + 0x19) % 128;
        }
        counterB = (counterA + 5) % 128;
        int index = 0;
        long pattern = 0x0706050403020100L;
        while (index < 256) {
            counterA = (counterB + 43) % 128;
            // The keys sum to 10, so each of the eight index bytes in pattern goes through the
            // case 10 power chain.
            long power = (Long) dispatch(new Object[]{pattern}, 310660986, -310660976, (int) System.currentTimeMillis());
            BufferCodec.dispatch(new Object[]{power, TMP, index}, -1636367836, 1636367843, index);
            pattern += 0x0808080808080808L;
            index += 8;
            counterA = (counterB + 0x7b) % 128;
        }
        counterB = (counterA + 0x29) % 128;
    }

    public static Object dispatch(Object[] args, int key, int salt, int noise) {
        Object result;
        // the operation is chosen by key + salt; the last argument does not take part
        switch (key + salt) {
            case 1:
                result = applyXor(args);
                break;
            case 2:
                result = applyLaneFold8(args);
                break;
            case 3: {
                short row = (Short) args[0];
                short column = (Short) args[1];
                int next = counterA + 97;
                counterB = next % 128;
                // The looked-up byte is masked. On the even branch & 0xff turns the signed byte
                // into a value from 0 to 255.
                result = (short) (next % 2 == 0 ? GF[row][column] & 0xff : GF[row][column] & 0x20ff);
                break;
            }
            case 4:
                result = applyLaneMul4(args);
                break;
            case 5: {
                long value = ((Number) args[0]).longValue();
                counterB = (counterA + 1) % 128;
                // The 0xcc mask keeps the upper bit pair of each nibble, and the shift by two
                // copies it into the lower pair. The case 6 result on the combined word is then
                // XORed with that copy.
                long high = value & 0xccccccccccccccccL;
                long shifted = high >>> 2;
                // The keys sum to 6, which is applyLaneMix2.
                long mixed = shifted ^ ((Long) dispatch(new Object[]{(0x3333333333333333L & value) << 2 ^ high ^ shifted},
                        866025483, -866025477, (int) System.currentTimeMillis()));
                counterA = (counterB + 0x11) % 128;
                result = mixed;
                break;
            }
            case 6:
                result = applyLaneMix2(args);
                break;
            case 7:
                result = applyLaneFold2(args);
                break;
            case 8: {
                long left = ((Number) args[0]).longValue();
                long right = ((Number) args[1]).longValue();
                int next = counterB + 105;
                counterA = next % 128;
                long product;
                if (next % 2 == 0) {
                    long difference = left - right;
                    product = (((left >>> 1) * right | right >>> 0 ^ left) + -6148914691236517206L)
                            * difference + ((difference & 0xaaaaaaaaaaaaaaaaL) >>> 0);
                } else {
                    // The else branch multiplies each 2-bit lane as a field element with x squared
                    // equal to x + 1. For example left = right = 2: both shifted terms are 0,
                    // common is 2, and XORing in (2 & 0xaa) >>> 1 = 1 gives 3, that is x + 1.
                    long common = left & right;
                    product = (left << 1 & right ^ right << 1 & left) & 0xaaaaaaaaaaaaaaaaL ^ common
                            ^ (common & 0xaaaaaaaaaaaaaaaaL) >>> 1;
                }
                result = product;
                break;
            }
            case 9:
                result = applyLaneMul8(args);
                break;
            case 10: {
                // Keys summing to 2 go to applyLaneFold8 and keys summing to 9 go to
                // applyLaneMul8. If case 2 squares each lane and case 9 multiplies lanes, the
                // exponents run 2, 4 and 8, then 2 + 4 + 8 = 14, then 14 × 8 = 112, then 112 + 14
                // = 126, then 252, and finally 2 + 252 = 254.
                long value = ((Number) args[0]).longValue();
                counterA = (counterB + 0x79) % 128;
                long first = (Long) dispatch(new Object[]{value}, -1593199986, 1593199988, (int) System.currentTimeMillis());
                long second = (Long) dispatch(new Object[]{first}, -1593199986, 1593199988, (int) System.currentTimeMillis());
                long third = (Long) dispatch(new Object[]{second}, -1593199986, 1593199988, (int) System.currentTimeMillis());
                long combined = (Long) dispatch(new Object[]{(Long) dispatch(new Object[]{second, first}, -117757147,
                        117757156, (int) System.currentTimeMillis()), third}, -117757147, 117757156,
                        (int) System.currentTimeMillis());
                long folded = (Long) dispatch(new Object[]{combined}, -1593199986, 1593199988, (int) System.currentTimeMillis());
                folded = (Long) dispatch(new Object[]{folded}, -1593199986, 1593199988, (int) System.currentTimeMillis());
                folded = (Long) dispatch(new Object[]{folded}, -1593199986, 1593199988, (int) System.currentTimeMillis());
                long chain = (Long) dispatch(new Object[]{folded, combined}, -117757147, 117757156,
                        (int) System.currentTimeMillis());
                chain = (Long) dispatch(new Object[]{chain}, -1593199986, 1593199988, (int) System.currentTimeMillis());
                long power = (Long) dispatch(new Object[]{first, chain}, -117757147, 117757156,
                        (int) System.currentTimeMillis());
                counterA = (counterB + 0x57) % 128;
                result = power;
                break;
            }
            default:
                result = applyLaneFold4(args);
                break;
        }
        return result;
    }

    /**
     * Builds an 8-bit lane product from two calls to the 4-bit lane routine (keys sum 4). The
     * first call takes the raw operands. The second takes the nibble-mixed operands, with
     * 0x0808080808080808 XORed into the second one. The low nibbles of the first product are then
     * folded into both nibble positions.
     */
    private static Object applyLaneMul8(Object[] args) {
        long left = ((Number) args[0]).longValue();
        long right = ((Number) args[1]).longValue();
        counterA = (counterB + 119) % 128;
        long low = (Long) dispatch(new Object[]{left, right}, 295545956, -295545952, (int) System.currentTimeMillis());
        long lowNibbles = 0xf0f0f0f0f0f0f0fL & low;
        long product = ((Long) dispatch(new Object[]{(left << 4 ^ left) & 0xf0f0f0f0f0f0f0f0L
                ^ (low & 0xf0f0f0f0f0f0f0f0L) >>> 4, (right ^ right << 4) & 0xf0f0f0f0f0f0f0f0L ^ 0x808080808080808L},
                295545956, -295545952, (int) System.currentTimeMillis())) ^ lowNibbles << 4 ^ lowNibbles;
        int next = counterA + 0x63;
        counterB = next % 128;
        if (next % 2 == 0) {
            return product;
        }
        // deliberate failure path
        int failure = 24 / 0;
        return product;
    }

    /**
     * On the & 0xaa branch, bit 0 of each 2-bit lane is XORed with bit 1. For example 2 gives 2 ^
     * 1 = 3, which is the square of x under the case 8 rule.
     */
    private static Object applyLaneFold2(Object[] args) {
        long value = ((Number) args[0]).longValue();
        int next = counterB + 47;
        int state = next % 128;
        counterA = state;
        long result = value ^ (next % 2 == 0 ? (value | 0xaaaaaaaaaaaaaaaaL) >> 1
                : (value & 0xaaaaaaaaaaaaaaaaL) >>> 1);
        int after = state + 99;
        counterB = after % 128;
        if (after % 2 != 0) {
            // deliberate failure path
            int failure = 57 / 0;
        }
        return result;
    }

    /**
     * On the odd branch each 2-bit lane (a1, a0) becomes (a1 ^ a0, a1), which is multiplication by
     * x under the case 8 rule. For example 1 becomes 2 and 2 becomes 3.
     */
    private static Object applyLaneMix2(Object[] args) {
        long value = ((Number) args[0]).longValue();
        int state = counterB;
        int next = state + 0x5f;
        counterA = next % 128;
        long result;
        if (next % 2 != 0) {
            long odd = value & 0xaaaaaaaaaaaaaaaaL;
            result = odd >>> 1 ^ ((0x5555555555555555L & value) << 1 ^ odd);
        } else {
            long remainder = value % -6148914691236517206L;
            result = remainder / (6148914691236517205L * value << 0) - (remainder >> 1);
        }
        int after = state + 121;
        counterA = after % 128;
        if (after % 2 != 0) {
            return result;
        }
        // deliberate failure path
        int failure = 67 / 0;
        return result;
    }

    /**
     * Same scheme as applyLaneMul8, one level down. Case 8 2-bit products are combined with the
     * 0xcc and 0x33 masks, and 0x2222222222222222 is XORed into the second operand of the second
     * call.
     */
    private static Object applyLaneMul4(Object[] args) {
        long left = ((Number) args[0]).longValue();
        long right = ((Number) args[1]).longValue();
        counterB = (counterA + 0x55) % 128;
        long low = (Long) dispatch(new Object[]{left, right}, -1294364573, 1294364581, (int) System.currentTimeMillis());
        long lowPairs = 0x3333333333333333L & low;
        long product = ((Long) dispatch(new Object[]{(left ^ left << 2) & 0xccccccccccccccccL
                ^ (low & 0xccccccccccccccccL) >>> 2, (right ^ right << 2) & 0xccccccccccccccccL ^ 0x2222222222222222L},
                -1294364573, 1294364581, (int) System.currentTimeMillis())) ^ lowPairs << 2 ^ lowPairs;
        return product;
    }

    /**
     * Runs the 4-bit routine (default case, keys sum 0) on the whole word. It then XORs in,
     * shifted down four bits, the case 5 result of the high nibbles.
     */
    private static Object applyLaneFold8(Object[] args) {
        long value = ((Number) args[0]).longValue();
        counterB = (counterA + 7) % 128;
        long folded = (Long) dispatch(new Object[]{value}, 1352772692, -1352772692, (int) System.currentTimeMillis());
        long result = folded ^ ((Long) dispatch(new Object[]{0xf0f0f0f0f0f0f0f0L & folded}, -344005189, 344005194,
                (int) System.currentTimeMillis())) >>> 4;
        int next = counterA + 0x2f;
        counterB = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        throw null;
    }

    /**
     * The XOR is taken on the two short values, so the sign bits combine as well.
     */
    private static Object applyXor(Object[] args) {
        short left = (Short) args[0];
        short right = (Short) args[1];
        int next = counterA + 5;
        int state = next % 128;
        counterB = state;
        if (next % 2 != 0) {
            // deliberate failure path
            int failure = 1 / 0;
        }
        short result = (short) (left ^ right);
        int after = state + 79;
        counterA = after % 128;
        if (after % 2 != 0) {
            return result;
        }
        throw null;
    }

    /**
     * Runs case 7 on each 2-bit lane. It then XORs in, shifted down two bits, the case 6 result of
     * the upper pair of each nibble.
     */
    private static Object applyLaneFold4(Object[] args) {
        long value = ((Number) args[0]).longValue();
        counterA = (counterB + 0x3b) % 128;
        long folded = (Long) dispatch(new Object[]{value}, -894130632, 894130639, (int) System.currentTimeMillis());
        long result = folded ^ ((Long) dispatch(new Object[]{0xccccccccccccccccL & folded}, 866025483, -866025477,
                (int) System.currentTimeMillis())) >>> 2;
        int next = counterA + 0x79;
        counterB = next % 128;
        if (next % 2 != 0) {
            // deliberate failure path
            int failure = 94 / 0;
        }
        return result;
    }

    /**
     * The keys sum to 10, which is the power chain.
     */
    private static long lanePower8(long value) {
        return (Long) dispatch(new Object[]{value}, 310660986, -310660976, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 2, which is applyLaneFold8.
     */
    private static long laneFold8(long value) {
        return (Long) dispatch(new Object[]{value}, -1593199986, 1593199988, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 9, which is applyLaneMul8.
     */
    private static long laneMul8(long left, long right) {
        return (Long) dispatch(new Object[]{left, right}, -117757147, 117757156, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 5, which is the nibble routine in case 5.
     */
    private static long laneMix4(long value) {
        return (Long) dispatch(new Object[]{value}, -344005189, 344005194, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 0, so this falls to the default applyLaneFold4.
     */
    private static long laneFold4(long value) {
        return (Long) dispatch(new Object[]{value}, 1352772692, -1352772692, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 4, which is applyLaneMul4.
     */
    private static long laneMul4(long left, long right) {
        return (Long) dispatch(new Object[]{left, right}, 295545956, -295545952, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 7, which is applyLaneFold2.
     */
    private static long laneFold2(long value) {
        return (Long) dispatch(new Object[]{value}, -894130632, 894130639, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 8, which is the 2-bit lane product in case 8.
     */
    private static long laneMul2(long left, long right) {
        return (Long) dispatch(new Object[]{left, right}, -1294364573, 1294364581, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 6, which is applyLaneMix2.
     */
    private static long laneMix2(long value) {
        return (Long) dispatch(new Object[]{value}, 866025483, -866025477, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 3, which is the GF lookup. Row and column index the arrays directly, so both
     * must lie in 0..255.
     */
    public static short tableValue(short row, short column) {
        return (Short) dispatch(new Object[]{row, column}, -636850379, 636850382, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 1, which is applyXor.
     */
    public static short xor(short left, short right) {
        return (Short) dispatch(new Object[]{left, right}, 2119483423, -2119483422, (int) System.currentTimeMillis());
    }
}

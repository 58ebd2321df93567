/*
 * Reads a little-endian 32-bit int from a byte array, either one word at a given offset
 * (decodeByte) or eight consecutive words into an int array (decodeAll). Both entry points go
 * through dispatch, which picks a reader from its op and ref arguments. The readers share the
 * static stateA and stateB. stateA is read at the start of each reader, and decodeByteAt rewrites
 * it on every call, so each read changes the branch the next call takes. decode is separate: it
 * forwards to the subclass's decodeAt at offset zero.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

// Reads little-endian 32-bit words out of byte arrays, advancing obfuscation state on every call
abstract class ByteDecoder {
    
    /**
     * Shared across all callers. There is no synchronization, so interleaved calls see each
     * other's updates.
     */
    private static int stateA = 0;
    private static int stateB = 1;

    public abstract int decodeAt(@Nullable byte[] buffer, int offset);

    public static int decode(ByteDecoder color, byte[] buffer) {
        return color.decodeAt(buffer, 0);
    }
    
    // Chooses the single-word reader or the eight-word reader from the mixed arguments
    public static Object dispatch(Object[] args, int op, int ref, int current) {
        int notOp = ~op;
        int notRef = ~ref;
        int neither = ~(op | ref);
        // The expression reduces to op + ref, and current cancels out. decodeByte passes
        // -1366111567 + 1366111568 = 1, which selects decodeByteAt. decodeAll passes -1459673397 +
        // 1459673397 = 0, which selects decodeIntArray.
        int mode = op * -721 + ref * -721 + (~current | ~(notOp | notRef) | neither) * 1444
                + (~(current | ref) | (~(op | current) | neither)) * -1444
                + (~(op | notRef) | ~(ref | notOp)) * 722;
        
        if (mode == 1) {
            return decodeByteAt(args);
        }
        return decodeIntArray(args);
    }
    
    private static Object decodeByteAt(Object[] argsArr) {
        byte[] data = (byte[]) argsArr[0];
        int index = ((Number) argsArr[1]).intValue();
        
        int state = stateA;
        int doubledOr = (state | 0x6b) << 1;
        int negatedXor = -(~state & 0x6b | state & ~0x6b);
        // Uses (a|b)*2 - (a^b) = a + b, so stepState is stateA + 107. For example, stateA 0 gives
        // stateB 107.
        int stepState = (doubledOr ^ negatedXor) + ((negatedXor & doubledOr) << 1);
        int newStateB = stepState % 128;
        stateB = newStateB;
        
        int b0 = data[index] & 0xff;
        // (index|0x59)*2 - (index^0x59) equals index + 89, and subtracting 88 leaves index + 1.
        // The next two offsets likewise reduce to index + 2 and index + 3, so index + 3 must be
        // inside data.
        int second = ((index | 0x59) << 1) - (index ^ 0x59) - 87 - 1;
        int b1 = (data[second] & 0xff) << 8;
        int merged = b1 & b0 | b0 ^ b1;
        int third = (second ^ 2) + ((second & 2) << 1) - 1;
        int b2 = (data[third] & 0xff) << 16;
        // The result is b0 | b1<<8 | b2<<16 | b3<<24 (little-endian), where b0 to b3 are the bytes
        // at index to index+3. For example, bytes 01 02 03 04 give 0x04030201. The top byte is not
        // masked, but shifting it by 24 pushes its sign extension out of the int.
        int result = merged & b2 | merged ^ b2 | data[(third ^ 1) + ((third & 1) << 1)] << 24;
        
        int low = newStateB & 0x67;
        // Uses (a&b) + (a|b) = a + b, so nextState is newStateB + 103. Continuing the example, 107
        // + 103 = 210, which leaves stateA at 82.
        int nextState = low + (newStateB ^ 0x67 | low);
        stateA = nextState % 128;
        if (nextState % 2 != 0) {
            // odd state deliberately raises an ArithmeticException
            int failure = 27 / 0;
        }
        return result;
    }
    
    // Fills the first eight entries of the int array with words read from the byte array
    private static Object decodeIntArray(Object[] argsArr) {
        byte[] buffer = (byte[]) argsArr[0];
        int[] out = (int[]) argsArr[1];
        
        int state = stateA;
        int first = state + 65;
        stateB = first % 128;
        int mixA = state ^ 0x55;
        int mixB = (state & 0x55) << 1;
        // Reduces to stateA + 85, which overwrites the stateB set two lines earlier.
        int iterState = (mixA ^ mixB) + ((mixB & mixA) << 1);
        stateB = iterState % 128;
        
        int i = 0;
        while (true) {
            if (i >= 8) {
                int exitState = stateB + 86 - 1;
                stateA = exitState % 128;
                if (exitState % 2 == 0) {
                    return null;
                }
                // odd state deliberately raises a NullPointerException
                throw null;
            }
            int current = stateA;
            int lowBits = current & 9;
            // Reduces to stateA + 9. Because each decodeByteAt call rewrites stateA, the branch
            // for entry i depends on the reads before it.
            int loopState = ((current ^ 9 | lowBits) << 1) - ((current | 9) & ~lowBits);
            stateB = loopState % 128;
            int partA;
            int partB;
            if (loopState % 2 != 0) {
                int offset = -(-(i << 2));
                int zeroPart = offset & 0;
                int whole = offset | 0;
                // idxByte is 4*i, so out[i] comes from bytes 4i..4i+3. Filling all eight entries
                // needs at least 32 bytes in buffer.
                int idxByte = (zeroPart ^ whole) + ((whole & zeroPart) << 1);
                out[i] = ((Integer) dispatch(new Object[] { buffer, Integer.valueOf(idxByte) }, -1366111567,
                        1366111568, idxByte)).intValue();
                int step = ((i | 0xffffffed) << 1) - (i ^ 0xffffffed);
                partA = step ^ 0x14;
                // step is i - 19, and partA + partB equals step + 20, so i advances by exactly
                // one.
                partB = (step & 0x14) << 1;
            } else {
                int scaled = -(i * 5);
                int lowBit = scaled & 1;
                int idxByte = ((scaled | 1) & ~lowBit) + (lowBit << 1);
                out[i] = ((Integer) dispatch(new Object[] { buffer, Integer.valueOf(idxByte) }, -1366111567,
                        1366111568, idxByte)).intValue();
                int flipped = i ^ 0xffffffea;
                int masked = (i & ~0x15) << 1;
                int sum = (flipped & masked) + (masked | flipped);
                partA = sum & 0x2a;
                partB = sum ^ 0x2a | partA;
            }
            i = partA + partB;
        }
    }
    
    static void decodeAll(byte[] data, int[] out) {
        // The timestamp only fills the current argument, which has no effect on the branch
        // dispatch picks.
        dispatch(new Object[] { data, out }, -1459673397, 1459673397, (int) System.currentTimeMillis());
    }
    
    static int decodeByte(byte[] data, int offset) {
        return ((Integer) dispatch(new Object[] { data, Integer.valueOf(offset) }, -1366111567, 1366111568, offset)).intValue();
    }
}

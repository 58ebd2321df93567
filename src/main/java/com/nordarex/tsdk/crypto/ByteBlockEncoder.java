/*
 * Builds a byte array from the input data and a number, block by block. For each block a
 * PacketEncryptor writes a record into a working buffer, that buffer is passed through a second
 * sink for a number of rounds, and a slice of it is appended to an output sink.
 * StringDecoder15.forBlobParams creates all three sinks from the same BlobParams. BlobParams also
 * supplies the block count, the slice length and a power-of-two exponent for the round count. The
 * static stateA and stateB move forward mod 128 at each step, and their parity picks between
 * branches, so earlier calls affect later ones.
 */
package com.nordarex.tsdk.crypto;

final class ByteBlockEncoder {
    /**
     * Branch counters shared by all calls; each update adds a positive constant and takes % 128,
     * so they stay within 0 to 127.
     */
    private static int stateA = 1;
    private static int stateB;

    /**
     * Expects args in the order {BlobParams, byte[], Number, byte[]}, as encodeBlock packs them; a
     * mismatched element fails with ClassCastException at its cast.
     */
    public static Object encodeBlockDispatch(java.lang.Object[] args, int id, int check, int salt) {
        BlobParams params = (BlobParams) args[0];
        byte[] data = (byte[]) args[1];
        int p3 = ((Number) args[2]).intValue();
        byte[] p4 = (byte[]) args[3];
        // sink1 collects the output: it is seeded with block, each loop pass appends blockSize
        // bytes, and its capacity() sizes the returned array.
        ByteSink2 sink1 = StringDecoder15.forBlobParams(params);
        ByteSink3 builder1 = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                (int) System.currentTimeMillis());
        // A fresh ByteSink3 is given data, then p3, then 22, and the final dispatch turns the
        // chain into the byte array block.
        ByteSink3 builder2 = (ByteSink3) ByteSink3.dispatch(new Object[]{(ByteSink3) ByteSink3.dispatch(new Object[]{builder1,
                data}, -1742248498, 1742248507, System.identityHashCode(builder1)), Integer.valueOf(p3)}, -2000105770,
                2000105777, p3);
        ByteSink3 builder3 = (ByteSink3) ByteSink3.dispatch(new Object[]{(ByteSink3) ByteSink3.dispatch(new Object[]{builder2},
                2052989378, -2052989373, System.identityHashCode(builder2)), Integer.valueOf(22)}, 341961949, -341961941,
                22);
        byte[] block = (byte[]) ByteSink3.dispatch(new Object[]{builder3}, 567195956, -567195955,
                System.identityHashCode(builder3));
        sink1.write(block, 0, block.length);
        // sink2 is a separate sink from the same params; every round of every block reuses it, and
        // its capacity feeds the size argument of sealBuf's chain.
        ByteSink2 sink2 = StringDecoder15.forBlobParams(params);
        // Repeats the data and p3 steps of the first chain, so sealBuf is built the same way as
        // block but ends with extendedSize in place of 22.
        ByteSink3 builder4 = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                (int) System.currentTimeMillis());
        ByteSink3 builder5 = (ByteSink3) ByteSink3.dispatch(new Object[]{(ByteSink3) ByteSink3.dispatch(new Object[]{builder4,
                data}, -1742248498, 1742248507, System.identityHashCode(builder4)), Integer.valueOf(p3)}, -2000105770,
                2000105777, p3);
        int macSize = sink2.capacity();
        int sizeLow = macSize & 0x17;
        // Equals macSize + 23, since (a & b) + ((a ^ b) | (a & b)) is (a & b) + (a | b); for
        // example, macSize 32 gives 0 + 55 = 55.
        int extendedSize = sizeLow + (macSize ^ 0x17 | sizeLow);
        ByteSink3 builder6 = (ByteSink3) ByteSink3.dispatch(new Object[]{builder5, Integer.valueOf(extendedSize)}, 341961949,
                -341961941, extendedSize);
        byte[] sealBuf = (byte[]) ByteSink3.dispatch(new Object[]{builder6}, 567195956, -567195955,
                System.identityHashCode(builder6));
        // data is used as the header and p4 as the trailer around the key word and counter of each
        // record; the encryptor gets its own sink from params.
        PacketEncryptor packetWrapper = new PacketEncryptor(data, p4, StringDecoder15.forBlobParams(params));
        // Both run before the loop, so every record carries p3 and the counter starts from 0.
        packetWrapper.setKeyWord(p3);
        packetWrapper.flush();
        int blockCount = ((Integer) BlobParams.fetch(new Object[]{params}, -1784481735, 1784481738,
                System.identityHashCode(params))).intValue();
        int blockSize = ((Integer) BlobParams.fetch(new Object[]{params}, 49577647, -49577645,
                System.identityHashCode(params))).intValue();
        int limitBit = 1 << ((Integer) BlobParams.fetch(new Object[]{params}, 551119124, -551119123,
                System.identityHashCode(params))).intValue();
        int limitMasked = limitBit & ~0;
        // blockLimit is limitBit - 1, because ~(~x | x) is 0; an exponent of 4 gives 16 - 0 - 1 =
        // 15.
        int blockLimit = limitMasked - ~(~limitBit | limitMasked) - 1;
        int startState = stateB;
        // Works out to stateB + 101, since 2(s | 0x65) - (s ^ 0x65) equals s + 0x65.
        int startNext = ((startState | 0x65) << 1) - ~-(~startState & 0x65 | startState & ~0x65) - 1;
        stateA = startNext % 128;
        int startParity = startNext % 2;
        int blockIdx = 0;
        // Runs once for each blockIdx from 0 to blockCount - 1; a blockCount of 0 or less goes
        // straight to building the result.
        while ((blockIdx < blockCount ? 44 : 35) == 44) {
            int current = stateA;
            int common = current & 0x35;
            int doubled = (current ^ 0x35 | common) << 1;
            int negated = -(~common & (current | 0x35));
            int mixed = (doubled ^ negated) + ((doubled & negated) << 1);
            stateB = mixed % 128;
            int mixedParity = mixed % 2;
            // countTimesOne is 2n - n = blockCount, and the test below compares blockIdx with
            // blockCount + (-1); with blockCount 3, indexes 0 and 1 set hasMore and index 2 does
            // not.
            int countTimesOne = ((blockCount | 0) << 1) - (blockCount ^ 0);
            boolean hasMore;
            // true while this is not the last block
            if ((blockIdx < (countTimesOne & ~0) + (countTimesOne | 0xffffffff) ? 60 : 39) != 60) {
                current += 119;
                stateB = current % 128;
                int branchParity = current % 2;
                hasMore = false;
            } else {
                int stepped = ((current | 0x53) << 1) - (current ^ 0x53);
                int steppedState = stepped % 128;
                stateB = steppedState;
                int steppedParity = stepped % 2;
                int low = steppedState & 9;
                int combined = ((steppedState | 9) & ~low) - ~(low << 1) - 1;
                stateA = combined % 128;
                int combinedParity = combined % 2;
                hasMore = true;
            }
            // The encryptor emits its record into sealBuf, and then BufferCodec.dispatch receives
            // the block index as a short together with the same buffer.
            packetWrapper.writeBlock(sealBuf, hasMore);
            BufferCodec.dispatch(new Object[]{Short.valueOf((short) blockIdx), sealBuf}, 1239099458, -1239099454,
                    (int) System.currentTimeMillis());
            int afterBlock = stateB + 67 - 1 - 1;
            stateA = afterBlock % 128;
            int afterBlockParity = afterBlock % 2;
            int iteration = 0;
            // stateA does not change inside this loop, so step, and the branch it picks, stays the
            // same for every round of one block.
            while ((iteration < blockLimit ? 0 : 1) == 0) {
                int step = stateA + 91 - 1 - 0 - 1;
                stateB = step % 128;
                if ((step % 2 != 0 ? 27 : 34) != 34) {
                    sealBuf[62] = (byte) iteration;
                    sink2.write(sealBuf, 0, sealBuf.length);
                    sink2.read(sealBuf, 49);
                    // Net step is iteration + 7, since 2(i | 7) - (i ^ 7) equals i + 7.
                    int orSeven = iteration | 7;
                    int twice = orSeven << 1;
                    int negative = -(~(iteration & 7) & orSeven);
                    iteration = (twice ^ negative) + ((negative & twice) << 1);
                    continue;
                }
                // Stores the round number in byte 22, passes the whole buffer through sink2 and
                // reads sink2 back into sealBuf from offset 23, so each round builds on the
                // previous one.
                sealBuf[22] = (byte) iteration;
                sink2.write(sealBuf, 0, sealBuf.length);
                sink2.read(sealBuf, 23);
                // Net step of one: +2 then -1.
                iteration += 2;
                iteration = iteration - 0 - 1;
            }
            // Appends blockSize bytes starting at offset 23, the region that sink2 was read into.
            sink1.write(sealBuf, 23, blockSize);
            int lowBit = blockIdx & 1;
            int shiftedSum = (blockIdx ^ 1 | lowBit) << 1;
            int negatedSum = -((blockIdx | 1) & ~lowBit);
            // Equals blockIdx + 1: for i = 2, shiftedSum is 6 and negatedSum is -3, and (-1 << 1)
            // - (-5) gives 3.
            blockIdx = ((shiftedSum | negatedSum) << 1) - (negatedSum ^ shiftedSum);
            int advanceState = stateB;
            // stateA becomes (stateB + 91) % 128 before the next block.
            int advanced = (advanceState ^ 0x5b) + ((advanceState & 0x5b) << 1);
            stateA = advanced % 128;
            int advancedParity = advanced % 2;
        }
        // The result length comes from sink1.capacity(), and read fills it starting at index 0.
        byte[] result = new byte[sink1.capacity()];
        sink1.read(result, 0);
        int tail = stateA + 15;
        stateB = tail % 128;
        int tailParity = tail % 2;
        return result;
    }

    /**
     * Packs the arguments in the order encodeBlockDispatch casts them; p3 is boxed as an Integer
     * and is also passed as the salt.
     */
    static byte[] encodeBlock(BlobParams params, byte[] data, int p3, byte[] p4) {
        return (byte[]) encodeBlockDispatch(new java.lang.Object[]{params, data, Integer.valueOf(p3), p4}, -685469052,
                685469052, p3);
    }
}

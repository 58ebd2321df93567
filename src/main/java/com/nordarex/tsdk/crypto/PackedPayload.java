/*
 * Holds five byte arrays packed into one buffer and hands out fixed regions of it, plus a digest
 * of the whole buffer. Each public getter calls dispatch with two constants and its identity hash,
 * and dispatch picks the code path from the constants' sum. The key object passed to the
 * constructor supplies the size that places the middle boundaries and the mixer used for the
 * digest. The two static counters are shared by all instances and updated on every call.
 */
package com.nordarex.tsdk.crypto;

public final class PackedPayload extends Dispatcher4 {
    // Rotating counters that only choose between the real and the decoy branches;
    // stateA always stays odd and stateB always stays even.
    private static int stateA = 1;
    private static int stateB;
    private final byte[] data;

    /**
     * The constants sum to 1, so dispatch runs case 1, which returns the last 32 bytes of the
     * buffer.
     */
    public final byte[] getDataA() {
        return (byte[]) dispatch(new Object[]{this}, -1195942499, 1195942500, System.identityHashCode(this));
    }

    /**
     * The constants sum to 4, which selects the region between the key section and the last 32
     * bytes.
     */
    public final byte[] getDataB() {
        return (byte[]) dispatch(new Object[]{this}, -275287601, 275287605, System.identityHashCode(this));
    }

    /**
     * The constants sum to 0, which no case matches, so the default path runs decodeX.
     */
    public final byte[] getDataC() {
        return (byte[]) dispatch(new Object[]{this}, -405001199, 405001199, System.identityHashCode(this));
    }

    /**
     * The constants sum to 3, which selects bytes 32 to 40.
     */
    public final byte[] getDataD() {
        return (byte[]) dispatch(new Object[]{this}, 1160494108, -1160494105, System.identityHashCode(this));
    }

    /**
     * The constants sum to 2, which runs decodeY and yields the first 32 bytes.
     */
    public final byte[] getDataE() {
        return (byte[]) dispatch(new Object[]{this}, 217887455, -217887453, System.identityHashCode(this));
    }

    /**
     * The constants sum to 5, which selects the mixer digest of the whole buffer.
     */
    public final byte[] getDataF() {
        return (byte[]) dispatch(new Object[]{this}, 1695464435, -1695464430, System.identityHashCode(this));
    }

    public PackedPayload(StringKeys keys, byte[] dataA, byte[] dataB, byte[] dataC, byte[] dataD, byte[] dataE) {
        super(true, keys);
        // The five parts are stored back to back in one buffer.
        this.data = new byte[dataA.length + dataB.length + dataC.length + dataD.length + dataE.length];
        System.arraycopy(dataA, 0, this.data, 0, dataA.length);
        int offsetB = dataA.length;
        System.arraycopy(dataB, 0, this.data, offsetB, dataB.length);
        int offsetC = offsetB + dataB.length;
        System.arraycopy(dataC, 0, this.data, offsetC, dataC.length);
        int offsetD = offsetC + dataC.length;
        System.arraycopy(dataD, 0, this.data, offsetD, dataD.length);
        System.arraycopy(dataE, 0, this.data, offsetD + dataD.length, dataE.length);
    }

    private static Object decodeX(Object[] inputObjects) {
        PackedPayload packedPayload = (PackedPayload) inputObjects[0];
        int counter = stateA + 87;
        stateB = counter % 128;
        byte[] binaryPayload = packedPayload.data;
        // The section is twice the key size, so with a size of 16 the slice runs from 40 to 72.
        int sectionLength = packedPayload.keys().getSize() << 1;
        byte[] slicedBinaryA = ByteArrays.slice(binaryPayload, 40, sectionLength + 40);
        // stateB is always even, so check is odd and the call returns at the final line.
        int check = stateB + 5;
        stateA = check % 128;
        if (check % 2 == 0) {
            int failure = 75 / 0;
            return slicedBinaryA;
        }
        return slicedBinaryA;
    }

    private static Object decodeY(Object[] inputObjects) {
        PackedPayload packedPayload = (PackedPayload) inputObjects[0];
        int counter = stateB + 31;
        stateA = counter % 128;
        byte[] binaryPayload = packedPayload.data;
        // counter is stateB + 31, which is odd, so the first 32 bytes are taken.
        byte[] topBlock = counter % 2 != 0
                ? ByteArrays.slice(binaryPayload, 0, 32)
                : ByteArrays.slice(binaryPayload, 1, 14);
        int check = stateB + 9;
        stateA = check % 128;
        if (check % 2 != 0) {
            return topBlock;
        }
        throw null;
    }

    public static Object dispatch(Object[] inputs, int index, int length, int checksum) {
        Object result;
        // The checksum bits cancel in the sum below, so the identity hash never changes which case
        // runs.
        final int notIndex = ~index;
        final int notLength = ~length;
        final int notBoth = notIndex | notLength;
        // Always evaluates to index + length.
        int selector = index * -344 + length * -344
                + (~notBoth | ~(notIndex | checksum)) * 345
                + (~(index | notLength) | ~(notIndex | ~checksum)) * 345
                + ~(notBoth | checksum) * 345;
        // For example, getDataD passes 1160494108 and -1160494105, whose sum is 3.
        switch (selector) {
            case 1: {
                PackedPayload parsed = (PackedPayload) inputs[0];
                int counter = stateB + 27;
                stateA = counter % 128;
                byte[] rawData = parsed.data;
                // counter is even plus 27, which is odd, so this branch returns the trailing 32
                // bytes.
                if (counter % 2 != 0) {
                    result = ByteArrays.slice(rawData, rawData.length - 32, rawData.length);
                } else {
                    result = ByteArrays.slice(rawData, rawData.length >> 127, rawData.length);
                }
                break;
            }
            case 2:
                result = decodeY(inputs);
                break;
            case 3: {
                PackedPayload parsed = (PackedPayload) inputs[0];
                int counter = stateB + 125;
                stateA = counter % 128;
                byte[] rawData = parsed.data;
                // counter is odd, so the else branch takes the 8-byte header after the first 32
                // bytes.
                if (counter % 2 == 0) {
                    result = ByteArrays.slice(rawData, 84, 7);
                } else {
                    result = ByteArrays.slice(rawData, 32, 40);
                }
                break;
            }
            case 4: {
                PackedPayload parsed = (PackedPayload) inputs[0];
                int counter = stateA + 97;
                stateB = counter % 128;
                byte[] rawData = parsed.data;
                // The region starts where decodeX's section ends and stops 32 bytes short of the
                // end, where case 1's block starts.
                int start = (parsed.keys().getSize() << 1) + 40;
                byte[] split = ByteArrays.slice(rawData, start, parsed.data.length - 32);
                stateB = (stateA + 81) % 128;
                result = split;
                break;
            }
            case 5: {
                PackedPayload parsed = (PackedPayload) inputs[0];
                int counter = stateB + 29;
                stateA = counter % 128;
                HashMixer mixer = parsed.keys().getMixer();
                // The digest is cut to compute() bytes; if process returns fewer bytes,
                // System.arraycopy throws IndexOutOfBoundsException.
                byte[] signature = new byte[mixer.compute()];
                System.arraycopy(mixer.process(parsed.data), 0, signature, 0, signature.length);
                stateB = (stateA + 103) % 128;
                result = signature;
                break;
            }
            default:
                // Any sum outside 1 to 5 lands here, including getDataC's 0.
                result = decodeX(inputs);
        }
        return result;
    }
}

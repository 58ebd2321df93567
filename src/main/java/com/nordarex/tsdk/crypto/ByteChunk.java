/*
 * Keeps its own copy of a byte range and returns the stored array through a static dispatch method
 * that ignores its three int arguments. dispatch forwards to a helper that reads the field and
 * updates the static flowState counter on the way.
 */
package com.nordarex.tsdk.crypto;

public final class ByteChunk implements Host {

    private byte[] data;

    private ByteChunk(int size) {
        data = new byte[size];
    }

    /**
     * Copies length bytes starting at offset into a new array, so later writes to source do not
     * reach this chunk; System.arraycopy throws if the range runs past either array.
     */
    public ByteChunk(byte[] source, int offset, int length) {
        this(length);
        System.arraycopy(source, offset, data, 0, length);
    }

    public ByteChunk(byte[] source) {
        this(source, 0, source.length);
    }

    public final byte[] getBytes() {
        return (byte[]) dispatch(new Object[]{this}, 86136706, -86136706, System.identityHashCode(this));
    }

    public static Object dispatch(Object[] args, int opcode, int operand, int identity) {
        return innerData(args);
    }

    private static Object innerData(Object[] args) {
        ByteChunk instance = (ByteChunk) args[0];
        // The next expression equals seed + 0x49. flowSeed is 1 and nothing in this class changes
        // it, so next is 74, which is even, and branch is 80.
        int seed = flowSeed;
        int low = seed & 0x49;
        int next = ((seed ^ 0x49 | low) << 1) - (~low & (seed | 0x49));
        flowState = next % 128;
        int branch = next % 2 != 0 ? 79 : 80;
        byte[] data = instance.data;
        if (branch == 80) {
            // flowState becomes (seed + 0x5b) % 128, which is 92 for a seed of 1. The array in the
            // field is returned itself, not a copy.
            int shifted = (seed ^ 0x5b | seed & 0x5b) << 1;
            int negated = -(~seed & 0x5b | seed & ~0x5b);
            int sum = ((shifted | negated) << 1) - (negated ^ shifted);
            flowState = sum % 128;
            int parity = sum % 2;
            return data;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Control-flow counters.
    private static int flowState;
    private static int flowSeed = 1;

}

package com.nordarex.tsdk.crypto;

/**
 * Runs a stream through an {@link AesEngine} block by block: update buffers input into 16-byte blocks and
 * writes each full block's output; doFinal needs the input to have ended on a block boundary (no padding).
 */
public final class ByteTransform {
    private static final int BLOCK_SIZE = 16;

    private final AesEngine engine;
    private final byte[] block = new byte[BLOCK_SIZE];
    private int blockOffset;

    public ByteTransform(AesEngine engine) {
        this.engine = engine;
    }

    /** Bytes update writes for len more input bytes. */
    public int getOutputSize(int len) {
        int total = blockOffset + len;
        return total - total % BLOCK_SIZE;
    }

    /** Bytes update and doFinal together write for len more input bytes. */
    public int getFinalOutputSize(int len) {
        return blockOffset + len;
    }

    public int update(byte[] in, int inOff, int len, byte[] out) {
        int written = 0;
        while (len > 0) {
            int n = Math.min(len, BLOCK_SIZE - blockOffset);
            System.arraycopy(in, inOff, block, blockOffset, n);
            blockOffset += n;
            inOff += n;
            len -= n;
            if (blockOffset == BLOCK_SIZE) {
                written += engine.processBlock(block, 0, out, written);
                blockOffset = 0;
            }
        }
        return written;
    }

    public int doFinal(byte[] out, int outOff) throws CipherException {
        if (blockOffset != 0) {
            throw new CipherException();
        }
        return 0;
    }

    /** The call form with the arguments {transform, out}: finishes into out from offset 0. */
    public static Object dispatch(Object[] args, int key, int check, int seed) throws CipherException {
        return Integer.valueOf(((ByteTransform) args[0]).doFinal((byte[]) args[1], 0));
    }
}

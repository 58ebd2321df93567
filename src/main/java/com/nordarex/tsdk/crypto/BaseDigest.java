package com.nordarex.tsdk.crypto;

import java.util.Arrays;

/**
 * Base of the 32-bit word digests (MD5, SHA-1, SHA-2): gathers input into words for processWord, pads with
 * 0x80 and zeros, and appends the message length in bits before the last block.
 */
public abstract class BaseDigest implements Encoder {
    private static final int BYTE_LENGTH = 64;

    protected final DigestConfig config;
    private final byte[] wordBuffer = new byte[4];
    private int wordOffset;
    private long byteCount;

    protected BaseDigest(DigestConfig config) {
        this.config = config;
    }

    protected BaseDigest(BaseDigest other) {
        this.config = other.config;
        copyStateFrom(other);
    }

    protected void copyStateFrom(BaseDigest other) {
        System.arraycopy(other.wordBuffer, 0, wordBuffer, 0, wordBuffer.length);
        wordOffset = other.wordOffset;
        byteCount = other.byteCount;
    }

    @Override
    public void writeByte(byte b) {
        wordBuffer[wordOffset++] = b;
        if (wordOffset == wordBuffer.length) {
            processWord(wordBuffer, 0);
            wordOffset = 0;
        }
        byteCount++;
    }

    @Override
    public void write(byte[] in, int offset, int length) {
        length = Math.max(0, length);
        int i = 0;
        while (wordOffset != 0 && i < length) {
            wordBuffer[wordOffset++] = in[offset + i++];
            if (wordOffset == wordBuffer.length) {
                processWord(wordBuffer, 0);
                wordOffset = 0;
            }
        }
        for (; i + 4 <= length; i += 4) {
            processWord(in, offset + i);
        }
        while (i < length) {
            wordBuffer[wordOffset++] = in[offset + i++];
        }
        byteCount += length;
    }

    /** Pads the message and processes the last block(s). */
    public void finish() {
        long bitLength = byteCount << 3;
        writeByte((byte) 0x80);
        while (wordOffset != 0) {
            writeByte((byte) 0);
        }
        processLength(bitLength);
        processBlock();
    }

    @Override
    public void reset() {
        byteCount = 0;
        wordOffset = 0;
        Arrays.fill(wordBuffer, (byte) 0);
    }

    @Override
    public int getByteLength() {
        return BYTE_LENGTH;
    }

    protected abstract DigestState createState();

    public abstract BaseDigest copy();

    public abstract void copyFrom(BaseDigest other);

    protected abstract void processWord(byte[] in, int offset);

    protected abstract void processLength(long bitLength);

    protected abstract void processBlock();
}

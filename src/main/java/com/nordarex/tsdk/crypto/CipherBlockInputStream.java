package com.nordarex.tsdk.crypto;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CipherBlockInputStream
extends FilterInputStream {

    private BlockCipher cipher;  // Initialized by the constructor

    private byte[] buffer;   // Holds a single 8-byte block, first ciphertext, then plaintext

    private int readPos;  // Position when reading plaintext data from buffer

    private int validCount;  // Number of valid plaintext bytes in this.buffer

    private int chainIndex = 1; // Position of the current block within a run of blocks

    private int nextByte = Integer.MAX_VALUE;  // Look ahead

    private int mode;  // Mode of operation; 2 chains each block with the previous ciphertext

    private byte[] iv;  // Initialization vector for mode 2

    private byte[] savedBlock;  // Copy of the current ciphertext block in mode 2

    private int[] blockWords;  // Receives the two deciphered words; reused to reduce allocations

    private final int chainLimit;  // Number of blocks deciphered at the start of each run

    private final int chainReset;  // Length of a run of blocks

    private final int rounds;  // Number of cipher rounds

/*
        @param inStream Ciphertext input

        @param key_context Key schedule for the cipher

        @param cbcIV Initialization vector, used in mode 2

        @param roundCnt Number of cipher rounds, limited to 3..16

        @param cipherFlag Not passed on; the cipher is always built with false

        @param opMode Cipher mode of operation (2 chains the blocks)
*/
    public CipherBlockInputStream(InputStream inStream, int[] key_context,
                            byte[] cbcIV, int roundCnt, boolean cipherFlag, int opMode)
    throws IOException {
        this(inStream, key_context, cbcIV, roundCnt, false, opMode, (byte)0);
    }

/*
        @param inStream Ciphertext input

        @param key_context Key schedule for the cipher

        @param cbcIV Initialization vector, used in mode 2

        @param roundCnt Number of cipher rounds, limited to 3..16

        @param cipherFlag Last argument of the cipher constructor

        @param opMode Cipher mode of operation (2 chains the blocks)

        @param filler Unused
*/
    private CipherBlockInputStream(InputStream inStream, int[] key_context,
                             byte[] cbcIV, int roundCnt, boolean cipherFlag, int opMode,
                             byte filler)
    throws IOException {
        super(new BufferedInputStream(inStream, 4096));
        this.rounds = Math.min(Math.max(roundCnt, 3), 16);
        buffer = new byte[8];
        iv = new byte[8];
        savedBlock = new byte[8];
        blockWords = new int[2];
        this.readPos = 8;
        validCount = 8;
        mode = opMode;
        if (mode == 2) {
            System.arraycopy(cbcIV, 0, this.iv, 0, 8);
        }
        cipher = new BlockCipher(key_context, rounds, true, cipherFlag);
        chainLimit = 100;
        chainReset = 100;
    }

    @Override
    public final int read()
    throws IOException {
        fillBuffer();
        if (readPos >= validCount) {
            return -1;
        }
        return (int)((long)buffer[readPos++] & 0xFFL);
    }

    @Override
    public final int read(byte[] outArray, int offset, int length )
    throws IOException {

        int i = offset;

        for (; i < offset + length; i ++) {
            fillBuffer();
            if (readPos >= validCount) {
                if (i == offset) {
                    return -1;
                } else {
                    return length - (offset + length - i);
                }
            }
            outArray[i] = buffer[readPos++];
        }

        return length;
    }

    @Override
    public final long skip(long numOctets)
    throws IOException {
        long count;

        for (count = 0L; count < numOctets; ++count) {
            if (read() == -1) {
                break;
            }
        }

        return count;
    }

    @Override
    public final int available()
    throws IOException {
        fillBuffer();
        return validCount - readPos;
    }

    @Override
    public final boolean markSupported() {
        return false;
    }

    private void processBlock() {
        if (mode == 2) {
            System.arraycopy(buffer, 0, savedBlock, 0, buffer.length);
        }
        CipherCore.crypt(
                buffer[0] << 24 & 0xFF000000 |
                buffer[1] << 16 & 0xFF0000 |
                buffer[2] << 8 & 0xFF00 |
                buffer[3] & 0xFF,
                buffer[4] << 24 & 0xFF000000 |
                buffer[5] << 16 & 0xFF0000 |
                buffer[6] << 8 & 0xFF00 |
                buffer[7] & 0xFF,
                false, rounds, cipher.left, cipher.right, blockWords);
        buffer[0] = (byte)(blockWords[0] >> 24);
        buffer[1] = (byte)(blockWords[0] >> 16);
        buffer[2] = (byte)(blockWords[0] >> 8);
        buffer[3] = (byte)(blockWords[0]);
        buffer[4] = (byte)(blockWords[1] >> 24);
        buffer[5] = (byte)(blockWords[1] >> 16);
        buffer[6] = (byte)(blockWords[1] >> 8);
        buffer[7] = (byte)(blockWords[1]);
        if (mode == 2) {
            for (int i = 0; i < 8; ++i) {
                buffer[i] ^= iv[i];
            }
            System.arraycopy(savedBlock, 0, iv, 0, savedBlock.length);
        }
    }

    private int fillBuffer()
    throws IOException {

        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }
        if (readPos == 8) {
            buffer[0] = (byte)nextByte;
            int count;

            if (nextByte < 0) {
                throw new IllegalStateException(
                        "unexpected block size"
                );
            }

            int offset = 1;

            do {
                if ((count = in.read(buffer, offset, 8 - offset)) <= 0) {
                    break;
                }
                offset += count;
            } while (offset < 8);

            if (offset < 8) {
                throw new IllegalStateException(
                        "unexpected block size"
                );
            }

            if (chainLimit == chainReset) {
                processBlock();
            } else {
                if (chainIndex <= chainLimit) {
                    processBlock();
                }
                if (chainIndex < chainReset) {
                    ++chainIndex;
                } else {
                    chainIndex = 1;
                }
            }

            // At end of input the last byte of the final block gives the padding length
            nextByte = in.read();
            readPos = 0;
            validCount = nextByte >= 0
                         ? 8
                         : 8 - (buffer[7] & 0xFF);
        }
        return validCount;
    }
}

/*
 * Decrypts a stream of 8-byte blocks read from a buffered source with a Feistel-style block
 * cipher, optionally chained in CBC mode. The read methods pull bytes through fill, which decrypts
 * one whole block into block and keeps one byte of lookahead in nextByte to tell whether that
 * block is the last. The last block's final byte shortens limit. Key words, round count and mode
 * are fixed at construction.
 */
package com.nordarex.tsdk.crypto;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BlockInputStream extends FilterInputStream {
    
    private static final short DELTA;
    private static final int DEFAULT_BUF_SIZE = 4096;
    
    //
    // Internal data
    //
    private int mode;
    private int rounds;
    private int key0,key1,key2,key3;
    /**
     * Integer.MAX_VALUE marks that no lookahead byte has been read yet; otherwise it holds the
     * byte after the current block, or -1 at end of input.
     */
    private int nextByte = Integer.MAX_VALUE;
    // parameter for re-keying
    private final int rekeyThreshold;
    private final int rekeyPeriod;
    // counter for re-keying
    private int rekeyCounter = 1;
    
    //
    // I/O fields
    //
    private byte[] block = new byte[8];
    private byte[] chain = new byte[8];
    private byte[] pending = new byte[8];
    private int position = 8, limit = 8;
    
    // fixed-point golden-ratio constant, truncated to a short
    static {
        // (sqrt(5)-1)*2^15 is about 40503.6; the int 40503 exceeds the short range, so DELTA
        // becomes -25033 and is sign-extended in the round arithmetic.
        DELTA = (short) (int) ((Math.sqrt(5.0) - 1.0) * Math.pow(2.0, 15.0));
    }
    
    /**
     * Reverses the cipher in place: unpacks two big-endian words, runs round sums from
     * DELTA*rounds down to DELTA, updating z before y, then repacks. In mode 3 the ciphertext is
     * saved first so it can become the next chain value.
     */
    private void decryptBlock() {
        // mode 3 chains blocks (CBC)
        if (mode == 3)
        System.arraycopy(block, 0, pending, 0, block.length);
        
        int y = (block[0] << 24 & 0xff000000) + (block[1] << 16 & 0x00ff0000) + (block[2] << 8 & 0x0000ff00) + (block[3] & 0x000000ff);
        int z = (block[4] << 24 & 0xff000000) + (block[5] << 16 & 0x00ff0000) + (block[6] << 8 & 0x0000ff00) + (block[7] & 0x000000ff);
        for(int i = 0; i < rounds; i++) {
        z -= ((y << 4) + key2) ^ (y + DELTA*(rounds-i)) ^ ((y >>> 5) + key3);
        y -= ((z << 4) + key0) ^ (z + DELTA*(rounds-i)) ^ ((z >>> 5) + key1);
        }
        block[0] = (byte)(y >> 24 & 0xff);
        block[1] = (byte)(y >> 16 & 0xff);
        block[2] = (byte)(y >> 8 & 0xff);
        block[3] = (byte)(y & 0xff);
        block[4] = (byte)(z >> 24 & 0xff);
        block[5] = (byte)(z >> 16 & 0xff);
        block[6] = (byte)(z >> 8 & 0xff);
        block[7] = (byte)(z & 0xff);
        if (mode == 3) {
        for (int i=0; i<8; i++) {
        block[i] ^= chain[i];
        }
        System.arraycopy(pending, 0, chain, 0, pending.length);
        }
    }
    
    /**
     * Returns how many bytes of block are readable, reading and decrypting a new block only when
     * position has reached 8; a partial block, or no byte where a block must start, throws
     * IllegalStateException.
     */
    private int fill() throws IOException {
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }
        
        if (position == 8) {
            block[0] = (byte) nextByte;
            if (nextByte < 0)
                throw new IllegalStateException("unexpected block size");
            int offset = 1;
            do {
                // read may return fewer bytes than asked, so the loop repeats until the block is
                // full or the source ends.
                final int n = in.read(block, offset, 8 - offset);
                if (n <= 0) {
                    break;
                }
                offset += n;
            } while (offset < 8);
            if (offset < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            // The constructor sets both re-keying parameters to 100, so this branch runs and every
            // block is decrypted.
            if (rekeyThreshold == rekeyPeriod) {
                decryptBlock();
            } else {
                if (rekeyCounter <= rekeyThreshold) {
                    decryptBlock();
                }
                if (rekeyCounter < rekeyPeriod) {
                    rekeyCounter++;
                } else {
                    this.rekeyCounter = 1;
                }
            }
            nextByte = in.read();
            position = 0;
            // the last block's final byte holds the padding length
            limit = (nextByte < 0 ? 8-(block[7] & 0xFF) : 8);
        }
        
        return limit;
    }
    
    private BlockInputStream(InputStream f, int[] key, int flag, byte[] iv, int rounds, int mode, byte marker) throws IOException {
        super(new BufferedInputStream(f, DEFAULT_BUF_SIZE));
        // Rounds outside 5..16 are clamped, so 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        if (mode == 3)
        System.arraycopy(iv, 0, chain, 0, 8);
        // Packs key[0] into the high and key[1] into the low 32 bits; key needs at least two
        // elements.
        long hash = 0L;
        hash |= ((key[0] & 0xFFFFFFFFL) << 32);
        hash |= (key[1] & 0xFFFFFFFFL);
        if(flag == 0) {
        this.key0 = (int) (hash);
        this.key1 = (int) ((hash >> 3)*DELTA >> 32 );
        this.key2 = (int) (hash >> 32);
        this.key3 = (int) ((hash >> 3) + DELTA);
        }else{
        this.key0 = (int) (hash);
        this.key1 = this.key0 * flag;
        this.key2 = flag ^ this.key0;
        this.key3 = (int) (hash >> 32);
        }
        this.rekeyThreshold = 100;
        this.rekeyPeriod = this.rekeyThreshold;
    }
    public BlockInputStream(InputStream f, int[] key, int flag, byte[] iv, int rounds, int mode) throws IOException {
        this(f, key, flag, iv, rounds, mode, (byte) 0x0);
    }
    
    @Override
    public final int read() throws IOException {
        return fill() >= 0 && position < limit ? block[position++] & 0xFF : -1;
    }
    
    @Override
    public final int read(final byte[] b, final int offs, final int len) throws IOException {
        // On early end returns the count copied, e.g. offs 2, len 10 stopping at i 7 gives 10 -
        // (12 - 7) = 5, or -1 if nothing was copied.
        for (int i = offs, end = offs + len; i < end; i++) {
            if (fill() < 0 || position >= limit) {
                return i == offs ? -1 : len - (end - i);
            }
            
            b[i] = block[position++];
        }
        
        return len;
    }
    
    @Override
    public final long skip(final long n) throws IOException {
        long i = 0;
        while (i < n && this.read() != -1) i++;
        return i;
    }
    
    @Override
    public final int available() throws IOException {
        return fill() - position;
    }
    
    @Override
    public final boolean markSupported() {
        return false;
    }
}

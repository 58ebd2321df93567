package com.nordarex.tsdk.crypto;

/** A message digest: bytes go in, a fixed-size digest comes out. */
public interface ByteSink2 {
    /** The algorithm's name. */
    String name();

    /** Size of the digest in bytes. */
    int capacity();

    void writeByte(byte b);

    void write(byte[] in, int offset, int length);

    /** Writes the digest into out at offset, resets, and returns the number of bytes written. */
    int read(byte[] out, int offset);

    void reset();
}

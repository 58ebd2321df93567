package com.nordarex.tsdk.crypto;

/** A message digest: fed bytes, finished into an output buffer. */
public interface Encoder {
    String getAlgorithmName();

    int getByteLength();

    int rateBytes();

    void reset();

    void update(byte input);

    void update(byte[] input, int offset, int length);

    int doFinal(byte[] output, int offset);
}

package com.nordarex.tsdk.crypto;

/** A message digest that also tells its internal block length in bytes. */
public interface Encoder extends ByteSink2 {
    int getByteLength();
}

package com.nordarex.tsdk.crypto;

/** The block engine a ByteTransformer is built over. */
public interface BlockCipherEngine {
}

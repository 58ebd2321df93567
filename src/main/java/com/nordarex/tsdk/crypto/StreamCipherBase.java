package com.nordarex.tsdk.crypto;

/** Base of the byte-at-a-time transforms (ByteTransformer). */
public abstract class StreamCipherBase {
}

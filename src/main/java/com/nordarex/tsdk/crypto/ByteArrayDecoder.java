package com.nordarex.tsdk.crypto;

/**
 * Base of ByteStreamReader: the bytes it is built over, held as ByteBlockBase holds an octet string's contents.
 */
public abstract class ByteArrayDecoder extends ByteBlockBase {

    ByteArrayDecoder(byte[] data, boolean copy) {
        super(data, copy);
    }
}

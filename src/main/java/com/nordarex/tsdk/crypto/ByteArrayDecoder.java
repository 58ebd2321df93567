package com.nordarex.tsdk.crypto;

/**
 * Base of ByteStreamReader: holds the byte array it is built over.
 */
public abstract class ByteArrayDecoder {

    final byte[] data;

    ByteArrayDecoder(byte[] data, boolean unchecked) {
        this.data = data;
    }
}

/*
 * Wraps a byte array as a ByteArrayDecoder, passing false as the second constructor argument.
 */
package com.nordarex.tsdk.crypto;

public final class ByteStreamReader extends ByteArrayDecoder {

	ByteStreamReader(byte[] bytes) {
		super(bytes, false);
	}	
	
}

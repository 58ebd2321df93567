package com.nordarex.tsdk.crypto;

/**
 * Two-operation sink: consume takes bytes, and accept takes an exponent plus an output array.
 */
public interface EntropySink {
	void accept(long exponent, byte[] output);
	void consume(byte[] data);
}

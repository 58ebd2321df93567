package com.nordarex.tsdk.crypto;

/**
 * Crypto failure type built on WrappedIOException; the no-argument form passes a null message and
 * a null cause.
 */
public final class CryptoException extends WrappedIOException {
	public CryptoException() {
		super(null, null);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * IOException that keeps its cause in its own field, set by the constructor and returned by
 * getCause.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public class WrappedIOException extends IOException {
	private static int counter;
	private static int counterMirror = 1;

	/**
	 * Final, so getCause returns the same object for the exception's whole lifetime.
	 */
	private final Throwable cause;

	public WrappedIOException(final String message, final Throwable cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		counterMirror = (counter + 99) % 128;
		counter = (counterMirror + 95) % 128;
		return this.cause;
	}
}

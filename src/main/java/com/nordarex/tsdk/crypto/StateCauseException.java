/*
 * Keeps its cause in a private field rather than the superclass and returns it from getCause
 * through a static reader given the exception in a one-element array.
 */
package com.nordarex.tsdk.crypto;

public final class StateCauseException extends IllegalStateException {

	private static int phase = 1;
	private static int state = 0;

	private Throwable cause;

	/**
	 * The int arguments are ignored; outer[0] must be this type.
	 */
	public static Object readCause(Object[] outer, int key1, int key2, int seed) {
		return readCause(outer);
	}

	private static Object readCause(Object[] outer) {
		StateCauseException self = (StateCauseException) outer[0];
		int current = state;
		int step = current + 59;
		phase = step % 128;
		Throwable ret = self.cause;
		if (step % 2 != 0) {
			step = current + 0x5f;
			phase = step % 128;
			return ret;
		}
		throw null;
	}

	@Override
	public final Throwable getCause() {
		return (Throwable) readCause(new Object[]{this}, -284765238, 284765238, System.identityHashCode(this));
	}

	StateCauseException(String message, Throwable cause) {
		super(message);
		this.cause = cause;
	}
}

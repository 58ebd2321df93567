/*
 * Holds two bytes and a boolean fixed at construction. Each getter passes itself to dispatch with
 * a code pair, and the sum of that pair picks the reader. Every read also steps flowState and
 * flowCounter, which are static and shared by all instances, so their values depend on the order
 * of reads across the whole process.
 */
package com.nordarex.tsdk.crypto;

public final class ByteFlags {
	private final boolean flag;
	private final byte first;
	private final byte second;
	private static int flowCounter;
	private static int flowState = 1;

	// Selects the field to read from code + adjust: 0 flag, 1 second byte, 2 first byte.
	public static Object dispatch(Object[] args, int code, int adjust, int identity_square) {
		// The identity terms cancel bit by bit, so the selector reduces to code + adjust;
		// getSecond passes 567828599 and -567828598, which gives 1.
		switch (code * -721 + adjust * -721 + (~identity_square | ~(~code | ~adjust) | ~(code | adjust)) * 1444 + (~(identity_square | adjust) | (~(code | identity_square) | ~(code | adjust))) * -1444 + (~(code | ~adjust) | ~(adjust | ~code)) * 722) {
			case 1:
				return readSecond(args);
			case 2:
				ByteFlags flags = (ByteFlags) args[0];
				int state = flowState;
				// mixed and carry add up to state + 101, so flowCounter becomes (state + 101) %
				// 128, and flowState then becomes that value plus 75, mod 128.
				int mixed = (state & ~101) | (~state & 101);
				int carry = (state & 101) << 1;
				int sum = (mixed & carry) + (carry | mixed);
				flowCounter = sum % 128;
				byte value = flags.first;
				int counter = flowCounter;
				int next = (counter & 75) + ((counter ^ 75) | (counter & 75));
				flowState = next % 128;
				return value;
			default:
				return readFlag(args);
		}
	}

	public ByteFlags(byte first, byte second, boolean flag) {
		this.first = first;
		this.second = second;
		this.flag = flag;
	}

	private static Object readSecond(Object[] args) {
		ByteFlags flags = (ByteFlags) args[0];
		int counter = flowCounter;
		// step equals flowCounter + 85; after one hasFlag call from the initial state, 82 + 85
		// gives 167, which is odd, so the byte is returned and flowState ends as (82 + 55) % 128 =
		// 9.
		int step = ((counter & 86) + (counter | 86)) - 1;
		flowState = step % 128;
		byte b = flags.second;
		if (step % 2 == 0) {
			throw new NullPointerException();
		}
		counter = flowCounter;
		int next = (counter ^ 55) + ((counter & 55) << 1);
		flowState = next % 128;
		return b;
	}

	private static Object readFlag(Object[] args) {
		ByteFlags flags = (ByteFlags) args[0];
		int state = flowState;
		int doubled = ((state ^ 81) | (state & 81)) << 1;
		// doubled minus the XOR term equals state + 81; with the initial flowState of 1, step is
		// 82, which is even, so the flag is returned.
		int step = doubled - ~-((~state & 81) | (state & ~81)) - 1;
		flowCounter = step % 128;
		boolean value = flags.flag;
		if (step % 2 != 0) {
			throw new NullPointerException();
		}
		return Boolean.valueOf(value);
	}

	public final boolean hasFlag() {
		return ((Boolean) dispatch(new Object[]{this}, 1012973479, -1012973479, System.identityHashCode(this))).booleanValue();
	}

	public final byte getSecond() {
		return ((Byte) dispatch(new Object[]{this}, 567828599, -567828598, System.identityHashCode(this))).byteValue();
	}

	public final byte getFirst() {
		return ((Byte) dispatch(new Object[]{this}, 928288396, -928288394, System.identityHashCode(this))).byteValue();
	}
}

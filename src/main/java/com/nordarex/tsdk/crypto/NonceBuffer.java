package com.nordarex.tsdk.crypto;

/**
 * Implements EntropySink by routing both methods through dispatch, which picks storeNonces or
 * fillNonces from its integer arguments. consume stores a long array, built by CipherUtils from
 * the given bytes, in the instance's nonces field. accept builds a fresh result array and a
 * two-element base that is handed to CipherUtils with nonces. It then walks the exponent bits,
 * passing result and base to CipherUtils calls, and finally hands result and output to one more
 * call. accept reads whatever nonces the latest consume left, and the field is null before any
 * consume; the static stateA and stateB counters are shared by all instances.
 */
public final class NonceBuffer implements EntropySink {
	private long[] nonces;
	/**
	 * Both static counters hold 0..127 after every update and only feed parity tests; stateA
	 * starts at 1 and stateB at 0.
	 */
	private static int stateA = (false ? 0 : 1);
	private static int stateB;

	// Selects the operation encoded by the three integers.
	public static Object dispatch(Object[] key, int opcode, int m1, int m2) {
		int notOpcode = ~opcode;
		int notM2 = ~m2;
		int notM1 = ~m1;
		int mixed = ~(opcode | notM1 | m2);
		// The expression reduces bit by bit to opcode + m1, and m2 drops out: accept passes
		// -687040001 and 687040002, which sum to 1, so it reaches fillNonces; consume's arguments
		// sum to 0, so it reaches storeNonces.
		return opcode * 714 + m1 * -712 + (~(notOpcode | m1) | ~(notOpcode | notM2) | mixed) * -713 + mixed * 1426
			+ ~(notM1 | notM2) * 713 != 1
			? NonceBuffer.storeNonces(key) : NonceBuffer.fillNonces(key);
	}

	private static Object fillNonces(Object[] key) {
		NonceBuffer buffer = (NonceBuffer) key[0];
		long exponent = ((Number) key[1]).longValue();
		byte[] output = (byte[]) key[2];
		int state = NonceBuffer.stateB;
		int shared = state & 0x45;
		int combined = -(-(state ^ 0x45 | shared));
		// counter is stateB + 69, because combined equals stateB | 0x45 and twice the OR minus the
		// XOR is the sum; for example, stateB 0 gives 69.
		int counter = ((shared | combined) << 1) - (combined ^ shared);
		NonceBuffer.stateA = counter % 128;
		long[] result;
		if (counter % 2 != 0) {
			result = (long[]) CipherUtils.dispatch(new Object[0], -1324969206, 1324969212, (int) System.currentTimeMillis());
		} else {
			result = (long[]) CipherUtils.dispatch(new Object[0], -1324969206, 1324969212, (int) System.currentTimeMillis());
		}
		// A zero or negative exponent skips the loop, so result goes to the final call without any
		// base step.
		if (exponent > 0L) {
			int current = NonceBuffer.stateB;
			int sum = ((current | 0x4a) << 1) - (current ^ 0x4a);
			// ~sum + 2*sum equals sum - 1, so decremented is stateB + 73.
			int decremented = ~sum + ((sum & ~0) << 1);
			NonceBuffer.stateA = decremented % 128;
			int parity = decremented % 2;
			long[] base = new long[2];
			CipherUtils.dispatch(new Object[]{buffer.nonces, base}, 500950369, -500950361, (int) System.currentTimeMillis());
			int next = NonceBuffer.stateA + 25;
			NonceBuffer.stateB = next % 128;
			int nextParity = next % 2;
			// Walks the bits of the exponent from the lowest, combining the running value on set bits.
			do {
				if ((exponent & 1L) != 0L) {
					int bits = NonceBuffer.stateB;
					int masked = bits & 0x4d;
					int doubled = (bits ^ 0x4d | masked) << 1;
					int negated = -((bits | 0x4d) & ~masked);
					// step is stateB + 77: doubled is twice the OR with 0x4d, negated is minus the
					// XOR, and the last form is an addition.
					int step = (doubled ^ negated) + ((negated & doubled) << 1);
					NonceBuffer.stateA = step % 128;
					if (step % 2 == 0) {
						CipherUtils.dispatch(new Object[]{result, base}, 2050230898, -2050230880, (int) System.currentTimeMillis());
						throw null;
					}
					CipherUtils.dispatch(new Object[]{result, base}, 2050230898, -2050230880, (int) System.currentTimeMillis());
					int latest = NonceBuffer.stateA;
					// added is stateA + 19 by the same OR/XOR identity.
					int added = ((latest ^ 0x13 | latest & 0x13) << 1) - (~latest & 0x13 | latest & ~0x13);
					NonceBuffer.stateB = added % 128;
					int addedParity = added % 2;
				}
				// Runs on every iteration, whether or not the bit is set, with base as both
				// arguments. For exponent 5 (binary 101) there are three iterations: the result
				// call happens on the first and third, and this call on all three.
				CipherUtils.dispatch(new Object[]{base, base}, 1236574347, -1236574335, (int) System.currentTimeMillis());
				// The shift is unsigned, but the loop is entered only for positive values, so it
				// runs once per significant bit of the exponent.
				exponent >>>= 1;
			} while (exponent > 0L);
		}
		CipherUtils.dispatch(new Object[]{result, output}, 2071730128, -2071730115, (int) System.currentTimeMillis());
		int last = NonceBuffer.stateA + 36;
		// adjusted is stateA + 35, since ~x + 2x is x - 1.
		int adjusted = ~last + ((last & ~0) << 1);
		NonceBuffer.stateB = adjusted % 128;
		int lastParity = adjusted % 2;
		return null;
	}

	private static Object storeNonces(Object[] key) {
		NonceBuffer buffer = (NonceBuffer) key[0];
		byte[] bytes = (byte[]) key[1];
		int state = NonceBuffer.stateA;
		int flipped = state ^ 0x5b;
		int doubled = (state & 0x5b | flipped) << 1;
		int negated = -flipped;
		// counter is stateA + 91: doubled is twice stateA | 0x5b, negated is minus the XOR, and
		// the last line adds them.
		int counter = (doubled ^ negated) + ((doubled & negated) << 1);
		NonceBuffer.stateB = counter % 128;
		Object[] args = new Object[1];
		args[0] = bytes;
		// Replaces any earlier nonces; the bytes reach CipherUtils alone inside a one-element
		// array.
		buffer.nonces = (long[]) CipherUtils.dispatch(args, -754735210, 754735221, (int) System.currentTimeMillis());
		if (counter % 2 != 0) {
			throw null;
		}
		return null;
	}

	@Override
	public final void accept(long exponent, byte[] output) {
		// The identity hash passed as m2 has no effect on routing, since dispatch's expression
		// drops it.
		dispatch(new Object[]{this, Long.valueOf(exponent), output}, -687040001, 687040002,
			System.identityHashCode(this));
	}

	@Override
	public final void consume(byte[] data) {
		dispatch(new Object[]{this, data}, 206844742, -206844742, System.identityHashCode(this));
	}
}

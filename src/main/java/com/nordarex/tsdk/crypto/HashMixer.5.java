package com.nordarex.tsdk.crypto;

final class HashMixer {
	private boolean reversed;
	private int codeLength;
	private int errorCapacity;
	private int fieldDegree;
	private int[] polynomial;
	private final int mode;
	private int syndromeCount;
	private int tableSize;
	private int parityBitCount;
	private int dataBitCount;
	private int dataByteCount;
	private int parityByteCount;
	private int maxCodeLength;
	private FieldArithmetic fieldArithmetic;
	private ErrorLocator errorLocator;
	private boolean notByteAligned;
	private boolean shortened;

	// The work of each of the following methods is done by the shared dispatcher.
	private static void hashLongs(long[] longs, int counter) {
		dispatch(new Object[]{longs, Integer.valueOf(counter)}, -272564218, 272564218, counter);
	}

	private void dispatchShorts(short[] target, short[] lookup1, short[] lookup2) {
		dispatch(new Object[]{this, target, lookup1, lookup2}, 640921697, -640921691, System.identityHashCode(this));
	}

	private short shortAt(short[] table, short v) {
		return (Short) dispatch(new Object[]{this, table, Short.valueOf(v)}, -1723608359, 1723608367,
				System.identityHashCode(this));
	}

	private int mix(byte[] src, byte[] dst, int[] counter, short[] trimmedShorts, long[] longArr) {
		return ((Integer) dispatch(new Object[]{this, src, dst, counter, trimmedShorts, longArr}, 2116878912,
				-2116878907, System.identityHashCode(this))).intValue();
	}

	private static long combineShorts(short firstFlag, short secondFlag) {
		return ((Long) dispatch(new Object[]{Short.valueOf(firstFlag), Short.valueOf(secondFlag)}, -139669386,
				139669389, (int) System.currentTimeMillis())).longValue();
	}

	private static int longToInt(long val) {
		return ((Integer) dispatch(new Object[]{Long.valueOf(val)}, 1621897472, -1621897468,
				(int) System.currentTimeMillis())).intValue();
	}

	private int digest(byte[][] src, short[] shorts, long[] longs) {
		return ((Integer) dispatch(new Object[]{this, src, shorts, longs}, -1972505085, 1972505087,
				System.identityHashCode(this))).intValue();
	}

	public final byte[] process(byte[] data) {
		return (byte[]) dispatch(new Object[]{this, data}, -538617235, 538617236,
				System.identityHashCode(this));
	}

	public HashMixer(int fieldDegree, int codeLength, int errorCapacity, int[] polynomial,
			boolean reversed, int mode) {
		this.reversed = reversed;
		this.codeLength = codeLength;
		this.errorCapacity = errorCapacity;
		this.fieldDegree = fieldDegree;
		this.polynomial = polynomial;
		this.mode = mode;
		syndromeCount = errorCapacity << 1;
		// Size derived from the field degree: 2^(m - 4) * (2m - 1).
		tableSize = (1 << (fieldDegree - 4)) * (2 * fieldDegree - 1);
		parityBitCount = errorCapacity * fieldDegree;
		// This stays non-negative only when codeLength is at least errorCapacity * fieldDegree.
		dataBitCount = codeLength - parityBitCount;
		// Bit counts rounded up to whole bytes.
		dataByteCount = (dataBitCount + 7) / 8;
		parityByteCount = (parityBitCount + 7) / 8;
		// This is 2^m - 1, so 4095 for a fieldDegree of 12.
		maxCodeLength = (1 << fieldDegree) - 1;
		ErrorLocator locator;
		// A fieldDegree of 12 gets its own arithmetic and locator classes, and every other degree
		// uses the generic ones. The locator is built after the fields it reads have been set.
		if (fieldDegree == 12) {
			fieldArithmetic = new Gf4096Arithmetic();
			locator = new Gf4096ErrorLocator(this.codeLength, this.errorCapacity, this.fieldDegree);
		} else {
			fieldArithmetic = new GenericFieldArithmetic();
			locator = new GenericErrorLocator(this.codeLength, this.errorCapacity, this.fieldDegree);
		}
		errorLocator = locator;
		notByteAligned = this.errorCapacity % 8 != 0;
		// The shift binds before the comparison, so this is true whenever codeLength is below
		// 2^fieldDegree, for example 3488 against 4096.
		shortened = 1 << this.fieldDegree > this.codeLength;
	}

	public final int compute() {
		return ((Integer) dispatch(new Object[]{this}, 1762402181, -1762402174,
				System.identityHashCode(this))).intValue();
	}
}

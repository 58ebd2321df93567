package com.nordarex.tsdk.crypto;

/**
 * An ASN.1 SEQUENCE holding two integers, three byte strings and a cipher provider.
 * <p>
 * The bundle carries:
 * </p><ul>
 * <li>An integer <code>number1</code>.</li>
 * <li>An integer <code>number2</code>.</li>
 * <li>The encoded <code>BitMask</code> bytes.</li>
 * <li>The encoded <code>Dimensions</code> bytes.</li>
 * <li>The encoded <code>ScrambledText</code> bytes.</li>
 * <li>A <code>cipherProvider</code> object.</li>
 * </ul>
 * <h3>ASN.1 structure</h3>
 * <pre>
 * KeyBundle2 ::= SEQUENCE {
 *     number1         INTEGER,
 *     number2         INTEGER,
 *     bitMask         OCTET STRING,
 *     dimensions      OCTET STRING,
 *     scrambledText   OCTET STRING,
 *     cipherProvider  CipherProvider
 * }
 * </pre>
 *
 * @see BitMask
 * @see CipherProvider
 * @see Dimensions
 * @see ScrambledText
 *
 */
public final class KeyBundle2 extends Asn1Encodable {

    /**
	 * The second integer of the sequence.
	 */
	private int number2;

    /**
     * The first integer of the sequence.
     */
    private int number1;

    /**
     * The encoded <code>BitMask</code> bytes.
     */
    private byte[] keyBytes1;

    /**
     * The encoded <code>Dimensions</code> bytes.
     */
    private byte[] keyBytes2;

    /**
     * The encoded <code>ScrambledText</code> bytes.
     */
    private byte[] keyBytes3;

    /**
     * The cipher provider.
     */
    private CipherProvider cipherProvider;

    /**
     * Converts an arbitrary object into an instance of <code>KeyBundle2</code>.
     *
     * @param x The object to convert.
     *
     * @return A <code>KeyBundle2</code> instance, or <code>null</code> for <code>null</code>.
     */
    public static KeyBundle2 from(Object x) {
		// The switch in dispatch always evaluates to si + sk and ignores dk, so these keys (sum 3)
		// select coerce and the timestamp never changes the choice.
		return (KeyBundle2) dispatch(
				new Object[] { x },
				-328868886,
				328868889,
				(int) System.currentTimeMillis());
	}

	/**
     * Constructs a new <code>KeyBundle2</code> from the specified ASN.1 SEQUENCE.
     *
     * @param seq The <code>Asn1Sequence</code> holding the encoded fields.
     */
    private KeyBundle2(Asn1Sequence seq) {
    	// Element order must match buildSequence: 0 and 1 are the integers, 2 to 4 the byte
    	// strings, 5 the cipher provider. Any other element type fails a cast with
    	// ClassCastException.
    	this.number1 = ((ByteNumber) seq.getObjectAt(0)).intValue();
        this.number2 = ((ByteNumber) seq.getObjectAt(1)).intValue();
        ByteResource r1 = (ByteResource) seq.getObjectAt(2);
        this.keyBytes1 = (byte[]) ByteResource.dispatch(
        			new Object[] { r1 },
        			-1479481065,
        			1479481065,
        			System.identityHashCode(r1));
        ByteResource r2 = (ByteResource) seq.getObjectAt(3);
        this.keyBytes2 = (byte[]) ByteResource.dispatch(
        			new Object[] { r2 },
        			-1479481065,
        			1479481065,
        			System.identityHashCode(r2));
        ByteResource r3 = (ByteResource) seq.getObjectAt(4);
        this.keyBytes3 = (byte[]) ByteResource.dispatch(
        			new Object[] { r3 },
        			-1479481065,
        			1479481065,
        			System.identityHashCode(r3));
        this.cipherProvider = (CipherProvider) CipherProvider.dispatch(
        			new Object[] { seq.getObjectAt(5) },
        			-1223793265,
        			1223793265,
        			(int) System.currentTimeMillis());
    }

    /**
     * Constructs a new <code>KeyBundle2</code> with the specified parameters.
     *
     * @param number1         The first integer.
     * @param number2         The second integer.
     * @param bitMask         The <code>BitMask</code> object to include in the <code>KeyBundle2</code>.
     * @param dimensions      The <code>Dimensions</code> object to include in the <code>KeyBundle2</code>.
     * @param scrambledText   The <code>ScrambledText</code> object to include in the <code>KeyBundle2</code>.
     * @param cipherProvider  The <code>CipherProvider</code> object to include in the <code>KeyBundle2</code>.
     */
    public KeyBundle2(int number1, int number2, BitMask bitMask, Dimensions dimensions,
    		ScrambledText scrambledText, CipherProvider cipherProvider) {

        this.number1 = number1;
        this.number2 = number2;
        // bitMask, dimensions and scrambledText must be non-null. Only their bytes are kept, and
        // each getter builds a new wrapper from those bytes.
        this.keyBytes1 = bitMask.getBytes();
        this.keyBytes2 = dimensions.getBytes();
        this.keyBytes3 = scrambledText.getBytes();
        this.cipherProvider = cipherProvider;
    }

    // === ACCESSORS ===

    /**
     * Retrieves the first integer.
     *
     * @return n The first integer.
     */
    public final int getNumber1() {
    	return ((Integer) dispatch(
    			new Object[] { this },
    			2110099939,
    			-2110099939,
    			System.identityHashCode(this))).intValue();
    }

    /**
     * Retrieves the second integer.
     *
     * @return n The second integer.
     */
    public final int getNumber2() {
    	return ((Integer) dispatch(
    			new Object[] { this },
    			-2070113193,
    			2070113199,
    			System.identityHashCode(this))).intValue();
    }

    /**
     * Retrieves the bitmask.
     *
     * @return bm The bitmask.
     */
    public final BitMask getBitMask() {
    	return (BitMask) dispatch(
    			new Object[] { this },
    			420259436,
    			-420259434,
    			System.identityHashCode(this));
    }

    /**
     * Retrieves the key dimensions.
     *
     * @return kd The <code>Dimensions</code> instance.
     */
    public final Dimensions getDimensions() {
    	return (Dimensions) dispatch(
    			new Object[] { this },
    			974685613,
    			-974685608,
    			System.identityHashCode(this));
    }

    /**
     * Retrieves the scrambled-text table.
     *
     * @return kd The <code>ScrambledText</code> instance.
     */
    public final ScrambledText getScrambledText() {
    	return (ScrambledText) dispatch(
    			new Object[] { this },
    			729208256,
    			-729208249,
    			System.identityHashCode(this));
    }

    /**
     * Retrieves the cipher provider.
     *
     * @return cp The specified <code>CipherProvider</code> instance.
     */
    public final CipherProvider getCipherProvider() {
    	return (CipherProvider) dispatch(
    			new Object[] { this },
    			1413791529,
    			-1413791528,
    			System.identityHashCode(this));
    }

	/**
     * Returns the ASN.1 SEQUENCE from this <code>KeyBundle2</code>.
     *
     * @return The sequence holding the encapsulated parameters.
     */
    @Override
    public final PayloadWriter toPayloadWriter() {
    	return (PayloadWriter) dispatch(
    			new Object[] { this },
    			-611359334,
    			611359338,
    			System.identityHashCode(this));
    }

    // Call counters; their parity makes some calls fail on purpose.
    private static int stateA = 0x01;
    /**
     * Both counters are static, so every instance and thread shares them. They start non-negative
     * and only add positive constants before % 128, so they stay in 0 to 127 and % 128 keeps their
     * parity.
     */
    private static int stateB = 0x00;

    /**
     * Selects the operation from the three keys and runs it on <code>argv</code>.
     */
    public static Object dispatch(final Object[] argv, final int si, final int sk, final int dk) {
    	final int notSi = ~si;
    	final int notSk = ~sk;
    	final int notSiOrSk = notSi | notSk;
    	final int notDk = ~dk;
    	// Bit by bit this expression reduces to si + sk with int wraparound, so dk never affects
    	// the case. For example, getNumber2 passes -2070113193 and 2070113199, which sum to 6 and
    	// reach readNumber2. Any sum outside 1 to 7 falls to readNumber1.
    	switch (si * -1529 + sk * -764
    			+ (~(sk | notSi | dk) | ~(notSiOrSk | notDk) | ~(notSk | si | dk)) * 765
    			+ (~notSiOrSk | ~(notSi | notDk)) * 1530
    			+ (~(si | (notSk | notDk)) | ~(notSi | dk)) * 765) {
    		case 1:
    			return readCipherProvider(argv);
    		case 2:
    			return readBitMask(argv);
    		case 3:
    			return coerce(argv);
    		case 4:
    			return buildSequence(argv);
    		case 5:
    			return readDimensions(argv);
    		case 6:
    			return readNumber2(argv);
    		case 7:
    			return readScrambledText(argv);
    		default:
    			return readNumber1(argv);
    	}
    }

    private static Object readCipherProvider(final Object[] argv) {
    	KeyBundle2 bundle = (KeyBundle2) argv[0];
    	// Returns only when stateB is even, since b + 105 is then odd. Otherwise throw null raises
    	// NullPointerException.
    	int b = stateB;
    	stateA = (b + 27) % 128;
    	CipherProvider value = bundle.cipherProvider;
    	int next = b + 105;
    	stateA = next % 128;
    	if (next % 2 != 0) {
    		return value;
    	}
    	throw null;
    }

    private static Object coerce(final Object[] argv) {
    	Object x = argv[0];
    	int a = stateA;
    	stateB = (a + 77) % 128;
    	if (x instanceof KeyBundle2) {
    		stateB = (a + 41) % 128;
    		KeyBundle2 bundle = (KeyBundle2) x;
    		// Succeeds only when stateA is odd: with the initial stateA of 1 the first call
    		// returns the bundle. An even stateA raises ArithmeticException.
    		int next = a + 1;
    		stateB = next % 128;
    		if (next % 2 != 0) {
    			throw new ArithmeticException("/ by zero");
    		}
    		return bundle;
    	}
    	// Any other non-null input is parsed as a sequence, and null yields null.
    	if (x != null) {
    		KeyBundle2 bundle = new KeyBundle2(Asn1Sequence.from(x));
    		stateB = (stateA + 13) % 128;
    		return bundle;
    	}
    	stateB = (a + 83) % 128;
    	return null;
    }

    private static Object buildSequence(final Object[] argv) {
    	KeyBundle2 bundle = (KeyBundle2) argv[0];
    	Asn1EncodableVector q = new Asn1EncodableVector();
    	// This order fixes the encoding and must stay in step with the indices read by the private
    	// constructor.
    	q.add(new ByteNumber(bundle.number1));
    	q.add(new ByteNumber(bundle.number2));
    	q.add(new ReflectiveCodec(bundle.keyBytes1));
    	q.add(new ReflectiveCodec(bundle.keyBytes2));
    	q.add(new ReflectiveCodec(bundle.keyBytes3));
    	q.add(bundle.cipherProvider);
    	DerSequence seq = new DerSequence(q);
    	stateB = (stateA + 23) % 128;
    	return seq;
    }

    private static Object readScrambledText(final Object[] argv) {
    	KeyBundle2 bundle = (KeyBundle2) argv[0];
    	// A new ScrambledText is built on every call, as readBitMask does for BitMask.
    	ScrambledText value = new ScrambledText(bundle.keyBytes3);
    	stateA = (stateB + 91) % 128;
    	return value;
    }

    private static Object readDimensions(final Object[] argv) {
    	KeyBundle2 bundle = (KeyBundle2) argv[0];
    	// Dimensions needs the bit mask, so it is read through getBitMask. That call rewrites
    	// stateA but not stateB, and only stateB decides the result: even returns, odd raises
    	// NullPointerException.
    	Dimensions value = new Dimensions(bundle.getBitMask(), bundle.keyBytes2);
    	int next = stateB + 17;
    	stateA = next % 128;
    	if (next % 2 != 0) {
    		return value;
    	}
    	throw null;
    }

    private static Object readNumber1(final Object[] argv) {
    	KeyBundle2 bundle = (KeyBundle2) argv[0];
    	// An even stateA raises ArithmeticException. An odd stateA makes firstState even and next
    	// odd, so the value is returned. Example: from stateA 1, first is 84, stateB becomes 84
    	// and stateA becomes 115.
    	int first = stateA + 83;
    	int firstState = first % 128;
    	stateB = firstState;
    	int value = bundle.number1;
    	if (first % 2 != 0) {
    		throw new ArithmeticException("/ by zero");
    	}
    	int next = firstState + 31;
    	stateA = next % 128;
    	if (next % 2 != 0) {
    		return value;
    	}
    	throw null;
    }

    private static Object readBitMask(final Object[] argv) {
    	KeyBundle2 bundle = (KeyBundle2) argv[0];
    	BitMask value = new BitMask(bundle.keyBytes1);
    	stateA = (stateB + 97) % 128;
    	return value;
    }

    private static Object readNumber2(final Object[] argv) {
    	KeyBundle2 bundle = (KeyBundle2) argv[0];
    	int b = stateB;
    	stateA = (b + 39) % 128;
    	int value = bundle.number2;
    	// Returns only when stateB is even; an odd stateB raises NullPointerException.
    	int next = b + 113;
    	stateA = next % 128;
    	if (next % 2 != 0) {
    		return value;
    	}
    	throw null;
    }
}

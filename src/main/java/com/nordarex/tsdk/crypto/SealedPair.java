package com.nordarex.tsdk.crypto;

/**
 * A concrete implementation of <code>Asn1Encodable</code>, maintaining two
 * binary strings.
 * <h3>ASN.1 structure</h3>
 * <pre>
 * SealedPair ::= SEQUENCE {
 *     keyBytes1  OCTET STRING,
 *     keyBytes2  OCTET STRING
 * }
 * </pre>
 *
 *
 */
public final class SealedPair extends Asn1Encodable {

	// Data payload alpha.
    private byte[] keyBytes1;
    
    // Data payload beta.
    private byte[] keyBytes2;

    /**
     * The keys sum to 3, which selects coerce; the switch ignores dk.
     */
    public static SealedPair from(Object x) {
		return (SealedPair) dispatch(
				new Object[] { x },
				1136430136,
				-1136430133,
				(int) System.currentTimeMillis());
	}

    /**
     * Constructs a <code>SealedPair</code> from the given sequence.
     */
    private SealedPair(Asn1Sequence seq) {
        ByteResource t1 = ByteResource.from(seq.getObjectAt(0));
        // Elements 0 and 1 must be byte strings, in the order buildSequence writes them.
        this.keyBytes1 = ByteArrays.copy((byte[]) ByteResource.dispatch
        			(new Object[] { t1 },
        			-1479481065,
        			1479481065,
        			System.identityHashCode(t1)));
        ByteResource t2 = ByteResource.from(seq.getObjectAt(1));
        this.keyBytes2 = ByteArrays.copy((byte[]) ByteResource.dispatch
        			(new Object[] { t2 },
        			-1479481065,
        			1479481065,
        			System.identityHashCode(t2)));
    }

    /**
     * Constructs a <code>SealedPair</code> instance (using the specified byte arrays).
     *
     * @param keyBytes1  The first byte string.
     * @param keyBytes2  The second byte string.
     */
    public SealedPair(byte[] keyBytes1, byte[] keyBytes2) {

        // Stores copies of the arrays, as the sequence constructor and the getters pass the
        // bytes through ByteArrays.copy.
        this.keyBytes1 = ByteArrays.copy(keyBytes1);
        this.keyBytes2 = ByteArrays.copy(keyBytes2);
    }

    /**
     * Retrieves the first array of bytes embedded in this <code>SealedPair</code>.
     *
     * @return The contents of the <code>keyBytes1</code> field.
     */
    public final byte[] getKeyBytes1() {
    	return (byte[]) dispatch(
    			new Object[] { this },
    			612196296,
    			-612196296,
    			System.identityHashCode(this));
    }

    /**
     * Retrieves the second array of bytes embedded in this <code>SealedPair</code>.
     *
     * @return The contents of the <code>keyBytes2</code> field.
     */
    public final byte[] getKeyBytes2() {
    	return (byte[]) dispatch(
    			new Object[] { this },
    			149955257,
    			-149955255,
    			System.identityHashCode(this));
    }

    /**
     * Returns a <code>DerSequence</code> holding both byte strings.
     */
    @Override
    public final PayloadWriter toPayloadWriter() {
    	return (PayloadWriter) dispatch(
    			new Object[] { this },
    			260747630,
    			-260747629,
    			System.identityHashCode(this));
    }

    // Call counters; their parity makes some calls fail on purpose.
    private static int stateA = 0x01;
    private static int stateB = 0x00;

    /**
     * Selects the operation from the three keys and runs it on <code>argv</code>.
     */
    public static Object dispatch(final Object[] argv, final int si, final int sk, final int dk) {
    	final int notSi = ~si;
    	final int notSk = ~sk;
    	// Bit by bit this reduces to si + sk, so dk never matters. getKeyBytes2's keys sum to 2
    	// and toPrimitive's to 1. A sum of 0, or any other sum, reaches readKeyBytes1.
    	switch (si * -947 + sk * 949 + (~(notSk | dk) | notSi) * -948
    			+ ~(~dk | (notSi | notSk)) * -948 + (si | notSk) * 948) {
    		case 1:
    			return buildSequence(argv);
    		case 2:
    			return readKeyBytes2(argv);
    		case 3:
    			return coerce(argv);
    		default:
    			return readKeyBytes1(argv);
    	}
    }

    private static Object readKeyBytes1(final Object[] argv) {
    	SealedPair pair = (SealedPair) argv[0];
    	// The net change to stateA here is +82 mod 128, so its parity is kept.
    	stateB = (stateA + 7) % 128;
    	byte[] value = ByteArrays.copy(pair.keyBytes1);
    	stateA = (stateB + 75) % 128;
    	return value;
    }

    private static Object coerce(final Object[] argv) {
    	Object x = argv[0];
    	int a = stateA;
    	int first = a + 47;
    	int firstState = first % 128;
    	stateB = firstState;
    	// An even stateA raises ArithmeticException. stateA starts at 1, readKeyBytes1 keeps its
    	// parity and the branch below stores an odd value, so it stays odd. With an odd stateA
    	// every branch of this method returns.
    	if (first % 2 != 0) {
    		throw new ArithmeticException("/ by zero");
    	}
    	if (x instanceof SealedPair) {
    		int second = firstState + 101;
    		int secondState = second % 128;
    		stateA = secondState;
    		SealedPair pair = (SealedPair) x;
    		int next = secondState + 9;
    		stateB = next % 128;
    		if (next % 2 == 0) {
    			return pair;
    		}
    		throw null;
    	}
    	if (x != null) {
    		SealedPair pair = new SealedPair(Asn1Sequence.from(x));
    		stateB = (stateA + 87) % 128;
    		return pair;
    	}
    	int next = a + 59;
    	stateB = next % 128;
    	if (next % 2 == 0) {
    		return null;
    	}
    	throw null;
    }

    private static Object readKeyBytes2(final Object[] argv) {
    	SealedPair pair = (SealedPair) argv[0];
    	// Returns only when stateA is odd. Otherwise ByteArrays.copy still runs before the
    	// NullPointerException.
    	int next = stateA + 35;
    	stateB = next % 128;
    	byte[] value = pair.keyBytes2;
    	if (next % 2 == 0) {
    		byte[] copy = ByteArrays.copy(value);
    		stateB = (stateA + 111) % 128;
    		return copy;
    	}
    	ByteArrays.copy(value);
    	throw null;
    }

    private static Object buildSequence(final Object[] argv) {
    	SealedPair pair = (SealedPair) argv[0];
    	Asn1EncodableVector q = new Asn1EncodableVector();
        q.add(new ReflectiveCodec(pair.keyBytes1));
        q.add(new ReflectiveCodec(pair.keyBytes2));
        DerSequence seq = new DerSequence(q);
        // Returns only when stateA is odd; an even stateA raises NullPointerException.
        int next = stateA + 19;
        stateB = next % 128;
        if (next % 2 == 0) {
        	return seq;
        }
        throw null;
    }
}

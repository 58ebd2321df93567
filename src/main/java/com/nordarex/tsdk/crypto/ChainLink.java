/*
 * Holds two required Key2 elements and an optional third, and converts between that form and a DER
 * sequence. getInstance, toPayloadWriter and the three getters all call dispatch, which picks an
 * implementation from the sum of its second and third arguments. Each implementation also advances
 * the static counter and state fields shared by every instance. Depending on the parity of those
 * values, an implementation either returns its result or throws.
 */
package com.nordarex.tsdk.crypto;

/**
 * Sequence of two required elements and an optional third one.
 */
public final class ChainLink extends Asn1Encodable {

    /**
     * counter and state are static, so all instances and threads share them; each update applies %
     * 128, and the parity of the new value decides between returning and throwing.
     */
    private static int counter = 0;
    private static int state = 1;
    /**
     * Both constructors set first and second; third stays null unless a parsed sequence has more
     * than two elements.
     */
    private Key2 first;
    private Key2 second;
    private Key2 third;

    /**
     * The selector equals left + right, because hash cancels out of the expression bit by bit. A
     * sum of 1 selects getThird, 2 toPrimitive, 3 getSecond and 4 getFirst; any other sum selects
     * getInstance. args[0] is the object the implementation works on.
     */
    public static Object dispatch(Object[] args, int left, int right, int hash) {
        Object result;
        int notLeft = ~left;
        int notHash = ~hash;
        // The selector evaluates to left + right.
        switch (left * 302 + right * 603 + (~(notLeft | notHash) | right) * -602 + (~(left | notHash | right) | (~(hash | notLeft) | ~(~right | notLeft))) * -301 + ~(notHash | right) * 301) {
            case 1:
                result = getThirdImpl(args);
                break;
            case 2:
                result = toPrimitiveImpl(args);
                break;
            case 3:
                result = getSecondImpl(args);
                break;
            case 4:
                result = getFirstImpl(args);
                break;
            default:
                result = getInstanceImpl(args);
                break;
        }
        return result;
    }

    /**
     * Sets state to (counter + 51) % 128 and then counter to (state + 19) % 128, reading first
     * between the two updates; for example, counter 0 gives state 51 and counter 70.
     */
    private static Object getFirstImpl(Object[] args) {
        ChainLink chainLink = (ChainLink) args[0];
        int current = counter;
        int shared = current & 0x33;
        // Twice the OR minus the XOR of two numbers is their sum, so these lines add 0x33 to
        // counter.
        int doubled = (current ^ 0x33 | shared) << 1;
        int negated = -((current | 0x33) & ~shared);
        int sum = (doubled & negated) + (negated | doubled);
        int next = sum % 128;
        state = next;
        int parity = sum % 2;
        Object value = chainLink.first;
        int low = next & 0x13;
        int shiftedHigh = (next ^ 0x13 | low) << 1;
        int negatedHigh = -((next | 0x13) & ~low);
        int total = ((shiftedHigh | negatedHigh) << 1) - (negatedHigh ^ shiftedHigh);
        counter = total % 128;
        int finalParity = total % 2;
        return value;
    }

    /**
     * state becomes (counter + 85) % 128; when counter + 85 is even, the division by zero throws
     * ArithmeticException instead of returning second. Otherwise counter becomes state + 75, e.g.
     * counter 0 gives state 85 and counter 32.
     */
    private static Object getSecondImpl(Object[] args) {
        ChainLink chainLink = (ChainLink) args[0];
        int raised = counter + 85;
        int next = raised % 128;
        state = next;
        int even = raised % 2 == 0 ? 1 : 0;
        Key2 value = chainLink.second;
        if (even == 1) {
            try {
                int trap = 86 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int sum = ((next | 0x4c) << 1) - (next ^ 0x4c);
        // Adding x | 0xffffffff, which is -1, subtracts one.
        int decremented = (sum & ~0) + (sum | 0xffffffff);
        counter = decremented % 128;
        int parity = decremented % 2;
        return value;
    }

    /**
     * Builds the DER sequence first, second, then third only when it is non-null, so a two-element
     * encoding is what the private constructor reads back as a missing third.
     */
    private static Object toPrimitiveImpl(Object[] args) {
        int zero = 0;
        ChainLink chainLink = (ChainLink) args[0];
        Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector(3);
        asn1EncodableVector.add(chainLink.first);
        asn1EncodableVector.add(chainLink.second);
        Key2 optional = chainLink.third;
        if ((optional != null ? 1 : 0) != 0) {
            int current = counter;
            int shared = current & 0xb;
            // Equals counter + 11; when that is even, throw null raises NullPointerException after
            // third has been added.
            int sum = ((current ^ 0xb | shared) << 1) - ((current | 0xb) & ~shared);
            state = sum % 128;
            int even = sum % 2 == 0 ? 1 : zero;
            asn1EncodableVector.add(optional);
            if (even != 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        DerSequence sequence = new DerSequence(asn1EncodableVector);
        // state becomes (counter + 71) % 128.
        int raised = counter + 71;
        state = raised % 128;
        int parity = raised % 2;
        return sequence;
    }

    /**
     * state becomes counter + 41. When that is odd, third is returned, possibly null, and state
     * becomes counter + 93; counter 0 gives 41 and then 93. When it is even, throw null raises
     * NullPointerException.
     */
    private static Object getThirdImpl(Object[] args) {
        ChainLink chainLink = (ChainLink) args[0];
        int current = counter;
        int shared = current & 0x29;
        int sum = shared + (current ^ 0x29 | shared);
        state = sum % 128;
        int marker = sum % 2 == 0 ? 84 : 90;
        Key2 value = chainLink.third;
        if (marker != 84) {
            int next = (current & 0x5d) + (current | 0x5d);
            state = next % 128;
            int parity = next % 2;
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static ChainLink getInstance(Object obj) {
        // The two constants sum to 0, which selects getInstanceImpl.
        return (ChainLink) dispatch(new Object[]{obj}, -367035754, 367035754, (int) System.currentTimeMillis());
    }

    /**
     * Sets counter to (state + 83) % 128 and throws NullPointerException when state + 83 is odd.
     * Otherwise an existing ChainLink is returned unchanged, any other non-null object is parsed
     * through Asn1Sequence.getInstance and the private constructor, and null yields null.
     */
    private static Object getInstanceImpl(Object[] args) {
        Object literal = args[0];
        int current = state;
        int shared = current & 0x53;
        int merged = -(-(current ^ 0x53 | shared));
        int sum = (shared ^ merged) + ((merged & shared) << 1);
        int next = sum % 128;
        counter = next;
        if ((sum % 2 != 0 ? 15 : 7) != 15) {
            if ((literal instanceof ChainLink ? 75 : 10) != 10) {
                int raised = ((next | 0x79) << 1) - (next ^ 0x79);
                int stateNext = raised % 128;
                state = stateNext;
                int parity = raised % 2;
                ChainLink chainLink = (ChainLink) literal;
                int stepped = ((stateNext | 0x1e) << 1) - (stateNext ^ 0x1e);
                int decremented = (stepped & ~0) + (stepped | 0xffffffff);
                counter = decremented % 128;
                int finalParity = decremented % 2;
                return chainLink;
            }
            if (literal != null) {
                ChainLink chainLink = new ChainLink(Asn1Sequence.getInstance(literal));
                // Adds 3 to counter.
                int raised = counter + 5 - 1 - 0 - 1;
                state = raised % 128;
                int parity = raised % 2;
                return chainLink;
            }
            int raised = (next ^ 0x53) + ((next & 0x53) << 1);
            state = raised % 128;
            int parity = raised % 2;
            return null;
        }
        boolean isChainLink = literal instanceof ChainLink;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Sum 2 selects toPrimitiveImpl.
        return (PayloadWriter) dispatch(new Object[]{this}, 240970450, -240970448, System.identityHashCode(this));
    }

    /**
     * Elements that are not Key2 fail the casts with ClassCastException.
     */
    private ChainLink(Asn1Sequence asn1Sequence) {
        this.first = (Key2) asn1Sequence.getObjectAt(0);
        this.second = (Key2) asn1Sequence.getObjectAt(1);
        if (asn1Sequence.size() > 2) {
            this.third = (Key2) asn1Sequence.getObjectAt(2);
        }
    }

    /**
     * A null third makes toPrimitive emit only two elements.
     */
    public ChainLink(Key2 first, Key2 second) {
        this.first = first;
        this.second = second;
        this.third = null;
    }

    public final Key2 getFirst() {
        // Sum 4 selects getFirstImpl.
        return (Key2) dispatch(new Object[]{this}, -905391441, 905391445, System.identityHashCode(this));
    }

    public final Key2 getSecond() {
        // Sum 3 selects getSecondImpl.
        return (Key2) dispatch(new Object[]{this}, -1238394507, 1238394510, System.identityHashCode(this));
    }

    public final Key2 getThird() {
        // Sum 1 selects getThirdImpl.
        return (Key2) dispatch(new Object[]{this}, 2023468403, -2023468402, System.identityHashCode(this));
    }
}

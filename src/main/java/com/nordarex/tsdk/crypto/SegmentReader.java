/*
 * Splits a string at '.' characters and returns the pieces in order, one per nextToken call.
 * position holds the index where the next segment starts, or -1 once the text after the last dot
 * has been returned. hasNext and nextToken both go through dispatch, which chooses by left +
 * right, and both step two static counters shared by all readers. Depending on the parity of those
 * counters, a call throws instead of returning. For "a.b", nextToken returns "a", then "b", then
 * null, and hasNext turns false after "b".
 */
package com.nordarex.tsdk.crypto;

/**
 * Reads the dot-separated segments of a string one at a time.
 */
public final class SegmentReader {

    /**
     * A null text makes the first nextToken fail in indexOf with NullPointerException.
     */
    private String text;
    private int position;

    public SegmentReader(String text) {
        this.text = text;
        this.position = 0;
    }

    public final boolean hasNext() {
        return ((Boolean) dispatch(new Object[]{this}, -967462177, 967462178, System.identityHashCode(this))).booleanValue();
    }

    public final String nextToken() {
        return (String) dispatch(new Object[]{this}, 132742061, -132742061, System.identityHashCode(this));
    }

    /**
     * Shared by every reader and thread; each method derives a new value from one of them and
     * tests its parity.
     */
    private static int counter = 1;
    private static int sequenceState = 0;

    // A selector value of 1 runs the hasNext implementation, anything else the nextToken one.
    public static Object dispatch(Object[] args, int left, int right, int hash) {
        int notRight = ~right;
        return left * -501 + right * 503 + (~(right | left) | ~(notRight | hash)) * -502 + ~(~hash | notRight | left) * -502 + (~(~left | hash) | notRight) * 502
                != 1 ? nextTokenImpl(args) : hasNextImpl(args);
    }

    /**
     * sequenceState becomes (counter + 21) % 128, and an odd value ends in throw null. While
     * position is not -1, the result is true when counter + 11 is even and a NullPointerException
     * otherwise. At -1, counter becomes nextState + 37 and FALSE is returned.
     */
    private static Object hasNextImpl(Object[] args) {
        int zero = 0;
        SegmentReader reader = (SegmentReader) args[0];
        int raised = counter + 22;
        // Adding raised | 0xffffffff, which is -1, subtracts one.
        int stepped = (raised & ~0) + (raised | 0xffffffff);
        int nextState = stepped % 128;
        sequenceState = nextState;
        if ((stepped % 2 != 0 ? 20 : 70) != 20) {
            if ((reader.position != -1 ? 1 : 0) != 0) {
                System.identityHashCode(reader);
                System.identityHashCode(reader);
                int current = counter;
                int common = current & 0xb;
                int combined = -(-(current ^ 0xb | common));
                int sum = (common ^ combined) + ((combined & common) << 1);
                sequenceState = sum % 128;
                if ((sum % 2 != 0 ? 1 : zero) != 1) {
                    return true;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            nextState += 38;
            int decremented = nextState - 0 - 1;
            counter = decremented % 128;
            int parity = decremented % 2;
            return Boolean.FALSE;
        }
        int currentPosition = reader.position;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object nextTokenImpl(Object[] args) {
        SegmentReader reader = (SegmentReader) args[0];
        int state = sequenceState;
        int shared = state & 0x2f;
        // Equals state + 0x2f; an even result skips to the final throw null.
        int mixed = (~shared & (state | 0x2f)) - ~(shared << 1) - 1;
        counter = mixed % 128;
        if ((mixed % 2 == 0 ? 0 : 1) == 1) {
            int start = reader.position;
            // An exhausted reader returns null and leaves position at -1.
            if ((start == -1 ? 0 : 82) != 82) {
                int low = state & 0x13;
                int high = ~low & (state | 0x13);
                int shifted = low << 1;
                int sum = (high ^ shifted) + ((shifted & high) << 1);
                counter = sum % 128;
                int parity = sum % 2;
                return null;
            }
            // 46 is the char code of '.'; the search starts at position, so separators already
            // passed are not found again.
            int indexOf = reader.text.indexOf(46, start);
            if ((indexOf == -1 ? 29 : 3) != 29) {
                // The token excludes the dot, so adjacent dots give an empty token: "a..b" yields
                // "a", "", "b".
                String token = reader.text.substring(reader.position, indexOf);
                // Moves the position just past the separator.
                int identityHashCode = System.identityHashCode(reader);
                int scaled = -(-(indexOf * -978));
                int indexLow = indexOf & 0;
                int indexInverted = ~indexOf & ~0;
                int indexMix = indexLow & indexInverted | indexLow ^ indexInverted;
                int hashInverted = identityHashCode & 0 | ~(identityHashCode & ~0) & (identityHashCode | 0xffffffff) & ~0;
                int orMix = indexMix & hashInverted | indexMix ^ hashInverted;
                int orTerm = -(-((~orMix & ~0 | orMix & 0) * 979));
                int partial = ((0x3d4 | scaled) << 1) - (scaled ^ 0x3d4) - ~-((orTerm | 0xffffffff) & ~(orTerm & ~0)) - 1;
                int partialDecremented = (partial & ~0) + (partial | 0xffffffff);
                int hashFlipped = identityHashCode ^ 1;
                int notHash = ~identityHashCode;
                int hashBit = identityHashCode & 1;
                int hashTerm = -(-((hashFlipped & hashBit | hashFlipped ^ hashBit) * -979));
                int carry = partialDecremented & hashTerm;
                int xorPart = (partialDecremented | hashTerm) & ~carry;
                int shiftedCarry = -(-(carry << 1));
                int accumulated = (xorPart ^ shiftedCarry) + ((xorPart & shiftedCarry) << 1);
                int notIndex = (indexOf | 0xffffffff) & ~(indexOf & ~0);
                int difference = notIndex & notHash | ~notIndex & identityHashCode;
                int overlap = notIndex & identityHashCode;
                int union = overlap & difference | difference ^ overlap;
                int unionLow = union & 0;
                int unionInverted = (union | 0xffffffff) & ~(union & ~0) & ~0;
                int unionMix = unionInverted & unionLow | unionLow ^ unionInverted;
                int hashLow = 0 & identityHashCode;
                int hashMix = hashLow | (notHash & ~0 | hashLow) & ~0;
                int mixBit = hashMix & 1;
                int mixFlipped = (hashMix | 1) & ~mixBit;
                int mixOr = mixFlipped & mixBit | mixFlipped ^ mixBit;
                int mixOrLow = mixOr & 0;
                int mixOrInverted = (~mixOr & ~0 | mixOr & 0) & ~0;
                int mixFinal = mixOrInverted & mixOrLow | mixOrLow ^ mixOrInverted;
                int both = unionMix & mixFinal;
                int either = (mixFinal | unionMix) & ~both;
                int finalTerm = (either & both | either ^ both) * 979;
                int negatedTerm = -((finalTerm | 0xffffffff) & ~(finalTerm & ~0));
                reader.position = (accumulated ^ negatedTerm) + ((negatedTerm & accumulated) << 1) - 1;
                // counter becomes sequenceState + 79; when that is even, the call throws although
                // position has already moved.
                int latest = sequenceState;
                int latestShared = latest & 0x4f;
                int merged = -(-(latest ^ 0x4f | latestShared));
                int total = ((latestShared | merged) << 1) - (merged ^ latestShared);
                counter = total % 128;
                if ((total % 2 == 0 ? 32 : 48) == 48) {
                    return token;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // No dot remains: counter becomes sequenceState + 17 and the rest of the text is the
            // last token.
            int latest = sequenceState;
            int flipped = latest & ~0x11 | ~latest & 0x11;
            int doubled = -(-((latest & 0x11) << 1));
            int sum = (flipped ^ doubled) + ((doubled & flipped) << 1);
            counter = sum % 128;
            int parity = sum % 2;
            String token = reader.text.substring(reader.position);
            // The -1 marker makes hasNext false and later nextToken calls return null; text ending
            // in "." therefore yields a final empty token.
            reader.position = -1;
            int raised = counter + 60;
            // ~x + 2x equals x - 1, so sequenceState becomes (counter + 59) % 128; an odd value
            // reaches the division by zero and throws ArithmeticException after position is
            // already -1.
            int next = ~raised + ((raised & ~0) << 1);
            sequenceState = next % 128;
            if ((next % 2 != 0 ? 1 : 0) != 1) {
                return token;
            }
            try {
                int trap = 50 / 0;
                return token;
            } catch (Throwable e) {
                throw e;
            }
        }
        int currentPosition = reader.position;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}

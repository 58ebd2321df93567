/*
 * Encodes a tagged wrapper around a single element, computes its encoded length, reports whether
 * it is constructed, and wraps a PayloadWriter in a ProxyDispatcher. Each of the four overriding
 * methods packs this and its arguments into an Object array and calls dispatch with a fixed key
 * pair and the identity hash. dispatch turns those integers into a selector that picks one private
 * worker. The workers read the inherited element, tag, flags and checkFlag result; when checkFlag
 * is true, process writes the contents with an indefinite length and computeValue adds three to
 * the count to match. Two static counters, stored modulo 128 and shared by all instances, change
 * on every call, and their parity steers some branches.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class StreamCodec extends Source3
{
    /**
     * guardValue starts at 0 and phase at 1; each worker reads one of them and overwrites one or
     * both, so their values carry from call to call and across instances.
     */
    private static int guardValue;
    private static int phase = 1;

    // The key arguments select which of the operations below runs.
    public static Object dispatch(Object[] args, int coordinator, int engine, int hash) {
        int invertedCoordinator = ~coordinator;
        int invertedEngine = ~engine;
        // The selector depends only on the three integers, never on args, which passes unchanged
        // to the chosen worker.
        int selector = coordinator * -661 + engine * -661 + (~hash | ~(invertedCoordinator | invertedEngine)) * 1324 + (~(hash | engine) | ~(coordinator | hash)) * -1324
                + (~(coordinator | invertedEngine) | ~(engine | invertedCoordinator)) * 662;
        // Selector 1 runs createProxy, 2 runs computeValue, 3 runs process and any other value
        // runs evaluate; dispatch catches nothing itself, so each worker deals with its own
        // exceptions.
        return selector != 1
                ? selector != 2 ? selector != 3 ? evaluate(args) : process(args) : computeValue(args)
                : createProxy(args);
    }

    /**
     * Writes this tagged value for args {this, stream, x}: an identifier when x is true, then the
     * element's contents through its PayloadWriter, either directly or framed with an indefinite
     * length, depending on checkFlag.
     */
    private static Object process(Object[] args) {
        try {
            Source3 tagged = (StreamCodec) args[0];
            CodedOutputStream outputStream = (CodedOutputStream) args[1];
            boolean x = (Boolean) args[2];
            int counter = StreamCodec.guardValue;
            int xored = counter ^ 0x4f;
            int carry = -(-((counter & 0x4f) << 1));
            // The arithmetic reduces to counter + 0x4f; when that sum is odd the encoding path
            // below runs.
            int step = ((xored | carry) << 1) - (carry ^ xored);
            StreamCodec.phase = step % 128;
            if ((step % 2 == 0 ? 33 : 21) != 33) {
                // explicit decides two things below: whether bit 0x20 is forced on, and whether
                // the contents are framed with an indefinite length.
                PayloadWriter primitive = tagged.element.toPayloadWriter();
                boolean explicit = tagged.checkFlag();
                // The flags and tag number go to CodedOutputStream only when x is true.
                // computeValue counts identifierLength under the same condition, so the written
                // and counted lengths stay in step.
                if ((x ? 60 : 89) == 60) {
                    int current = StreamCodec.guardValue;
                    int flipped = current & ~0x23 | ~current & 0x23;
                    int shared = -(-((current & 0x23) << 1));
                    int next = ((flipped | shared) << 1) - (shared ^ flipped);
                    int nextPhase = next % 128;
                    StreamCodec.phase = nextPhase;
                    int nextParity = next % 2;
                    // flags is a local int copy, so setting the bit below leaves the inherited
                    // field unchanged.
                    int flags = tagged.flags;
                    // Sets the constructed bit for explicit tags or constructed contents.
                    constructed: {
                        if ((!explicit ? 1 : 0) != 0) {
                            int check = (nextPhase ^ 0x3f) + ((nextPhase & 0x3f) << 1);
                            StreamCodec.guardValue = check % 128;
                            if ((check % 2 != 0 ? 99 : 80) != 99) {
                                // Leaving the block through break constructed keeps flags as
                                // copied, so a primitive element under an implicit tag gets no
                                // added bit.
                                if ((primitive.isConstructed() ? 2 : 14) != 2) {
                                    break constructed;
                                }
                            } else {
                                boolean isConstructed = primitive.isConstructed();
                                int constructedFlag;
                                try {
                                    int trap = 86 / 0;
                                    constructedFlag = isConstructed ? 1 : 0;
                                } catch (Throwable e) {
                                    throw e;
                                }
                                if (constructedFlag == 0) {
                                    break constructed;
                                }
                            }
                        }
                        // These three lines reduce to flags | 0x20: flags 0x80 becomes 0xA0, and a
                        // value that already has the bit stays the same.
                        int toggled = flags & ~0x20 | ~flags & 0x20;
                        int bit = flags & 0x20;
                        flags = toggled ^ bit | toggled & bit;
                        int latest = StreamCodec.guardValue;
                        int common = latest & 0x75;
                        int following = common - ~-(-(latest ^ 0x75 | common)) - 1;
                        StreamCodec.phase = following % 128;
                        int followingParity = following % 2;
                    }
                    // The identifier goes through CodedOutputStream.dispatch, with the possibly
                    // updated flags passed both as an argument and as the hash key.
                    int tagNumber = tagged.tag;
                    CodedOutputStream.dispatch(new Object[]{outputStream, Integer.valueOf(flags),
                            Integer.valueOf(tagNumber)}, 1108039832, -1108039832, flags);
                    System.identityHashCode(tagged);
                    System.identityHashCode(tagged);
                }
                if ((explicit ? 1 : 0) != 1) {
                    // false here matches computeValue, which measures the contents with
                    // encodedLength(explicit), which is false in this case, so the written and
                    // counted sizes agree.
                    primitive.encode(outputStream, false);
                    int current = StreamCodec.phase;
                    int common = current & 0x65;
                    int next = common + (current ^ 0x65 | common);
                    StreamCodec.guardValue = next % 128;
                    if ((next % 2 != 0 ? 96 : 62) != 96) {
                        return null;
                    }
                    try {
                        int trap = 4 / 0;
                        return null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int current = StreamCodec.guardValue;
                int next = ((current | 0x49) << 1) - (current ^ 0x49);
                StreamCodec.phase = next % 128;
                int nextParity = next % 2;
                // Indefinite length: length octet 0x80, the contents, then two end-of-contents octets.
                outputStream.writeByte(128);
                // true here matches encodedLength(true) in computeValue for the explicit case; the
                // 0x80 octet and the two zero octets are the three that computeValue adds.
                primitive.encode(outputStream, true);
                outputStream.writeByte(0);
                outputStream.writeByte(0);
                int latest = StreamCodec.guardValue;
                int following = (latest & 0x25) - ~(latest | 0x25) - 1;
                StreamCodec.phase = following % 128;
                int followingParity = following % 2;
                return null;
            }
            tagged.element.toPayloadWriter();
            tagged.checkFlag();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the encoded length for args {this, x} as an Integer: the contents length from the
     * element's PayloadWriter, plus 3 when checkFlag is true, plus the identifier size only when x
     * is true.
     */
    private static Object computeValue(Object[] args) {
        try {
            int tagLength = 0;
            Source3 tagged = (StreamCodec) args[0];
            boolean x = (Boolean) args[1];
            int counter = StreamCodec.guardValue;
            int step = ((counter | 0x17) << 1) - (counter ^ 0x17);
            StreamCodec.phase = step % 128;
            int stepParity = step % 2;
            PayloadWriter primitive = tagged.element.toPayloadWriter();
            boolean explicit = tagged.checkFlag();
            // explicit is passed straight through, so the contents are measured with true exactly
            // when process encodes them with true.
            int length = primitive.encodedLength(explicit);
            if ((explicit ? 1 : 0) == 1) {
                int current = StreamCodec.phase;
                int common = current & 0x3f;
                int merged = -(-(current ^ 0x3f | common));
                int next = ((common | merged) << 1) - (common ^ merged);
                StreamCodec.guardValue = next % 128;
                int nextParity = next % 2;
                // Lines from here to the assignment of length reduce to length + 3, counting the
                // 0x80 octet and the two end-of-contents octets that process writes; for example,
                // 10 becomes 13.
                int doubled = (length | 0) << 1;
                int negated = -(length ^ 0);
                int restored = (doubled ^ negated) + ((negated & doubled) << 1);
                int plusFour = ((restored | 4) << 1) - (restored ^ 4);
                length = ((plusFour & ~0) << 1) + ~plusFour;
                int shared = current & 0x21;
                int shiftedUnion = (current ^ 0x21 | shared) << 1;
                int negatedDiff = -((current | 0x21) & ~shared);
                int after = (shiftedUnion & negatedDiff) + (negatedDiff | shiftedUnion);
                StreamCodec.guardValue = after % 128;
                int afterParity = after % 2;
            }
            int nextStep;
            // On the x-false path tagLength keeps its initial 0, so only the contents and any
            // framing are counted.
            if ((x ? 3 : 2) != 3) {
                int current = StreamCodec.guardValue;
                int common = current & 0x4d;
                nextStep = ((current | 0x4d) & ~common) - ~-(-(common << 1)) - 1;
            } else {
                int current = StreamCodec.guardValue;
                int common = current & 0x7d;
                int union = current | 0x7d;
                int sum = (common & union) + (union | common);
                StreamCodec.phase = sum % 128;
                int sumParity = sum % 2;
                // identifierSize gets the raw tag number from the inherited tag field.
                tagLength = CodedOutputStream.identifierSize(tagged.tag);
                int latest = StreamCodec.guardValue;
                int partial = (latest & 0x46) + (latest | 0x46);
                nextStep = (partial & ~0) + (partial | 0xffffffff);
            }
            StreamCodec.phase = nextStep % 128;
            int nextStepParity = nextStep % 2;
            int identity = System.identityHashCode(tagged);
            // Combines the contents length and the identifier length.
            int scaledTag = tagLength * -523;
            int scaledLength = length * 263;
            int scaledCommon = scaledTag & scaledLength;
            // Expanding every term from here to result, the expression reduces to tagLength +
            // length for any identity hash, with ordinary int wrap-around; with tagLength 1 and
            // length 13 the result is 14.
            int linearSum = ((scaledTag | scaledLength) & ~scaledCommon) - ~-(-(scaledCommon << 1)) - 1;
            int notTag = ~(tagLength & ~0) & (tagLength | 0xffffffff);
            int notLength = ~length;
            int tagXorLength = notTag & length | (notTag & notLength | ~notTag & length);
            int maskedZero = tagXorLength & 0;
            int invertedMix = (~tagXorLength & ~0 | tagXorLength & 0) & ~0;
            int termA = invertedMix & maskedZero | maskedZero ^ invertedMix;
            int lengthZero = length & 0;
            int lengthAll = length & ~0;
            int lengthNot = ~lengthAll;
            int lengthComplement = (length | 0xffffffff) & lengthNot & ~0;
            int termB = lengthZero & lengthComplement | lengthZero ^ lengthComplement;
            int termBAndTag = termB & tagLength;
            int termBXorTag = (termB | tagLength) & ~termBAndTag;
            int tagNot = ~tagLength;
            int termBOrTag = termBXorTag & termBAndTag | termBXorTag ^ termBAndTag;
            int termBNorTag = (termBOrTag | 0xffffffff) & ~(termBOrTag & ~0);
            int mixXor = ~termBNorTag & termA | ~termA & termBNorTag;
            int mixAnd = termA & termBNorTag;
            int mixOr = mixAnd & mixXor | mixXor ^ mixAnd;
            int lengthMaskedZero = length & 0;
            int lengthNotMasked = (notLength & ~0 | lengthMaskedZero) & ~0;
            int lengthNotCopy = lengthNotMasked & lengthMaskedZero | lengthMaskedZero ^ lengthNotMasked;
            int identityXor = lengthNotCopy ^ identity;
            int identityNot = ~identity;
            int identityAnd = lengthNotCopy & identity;
            int identityOr = identityXor ^ identityAnd | identityAnd & identityXor;
            int identityOrAll = identityOr & ~0;
            int identityNor = ~(identityOrAll & ~0) & (identityOrAll | 0xffffffff) & (~identityOr | identityOrAll);
            int mixAndNor = mixOr & identityNor;
            int mixXorNor = (identityNor | mixOr) & ~mixAndNor;
            int scaledMix = (mixXorNor & mixAndNor | mixXorNor ^ mixAndNor) * 262;
            int partialAnd = linearSum & scaledMix;
            int partialOr = -(-(linearSum ^ scaledMix | partialAnd));
            int partialSum = (partialAnd ^ partialOr) + ((partialOr & partialAnd) << 1);
            int notLengthXorTag = notLength ^ tagLength;
            int notLengthAndTag = notLength & tagLength;
            int notLengthOrTag = notLengthXorTag & notLengthAndTag | notLengthXorTag ^ notLengthAndTag;
            int scaledNor = ((notLengthOrTag | 0xffffffff) & ~(notLengthOrTag & ~0)) * -786;
            int sumAnd = partialSum & scaledNor;
            int sumXor = (scaledNor | partialSum) & ~sumAnd;
            int sumCarry = sumAnd << 1;
            int runningSum = ((sumXor | sumCarry) << 1) - (sumXor ^ sumCarry);
            int lengthInverse = (lengthAll & 0 | lengthNot & ~0) & (notLength | lengthAll);
            int identityAll = identity & ~0;
            int identityInverse = (identityAll | identityNot) & (identityAll & 0 | ~identityAll & ~0);
            int inverseAnd = lengthInverse & identityInverse;
            int inverseXor = (identityInverse | lengthInverse) & ~inverseAnd;
            int inverseOr = inverseXor & inverseAnd | inverseXor ^ inverseAnd;
            int inverseNor = ~inverseOr & ~0 | inverseOr & 0;
            int tagZero = tagLength & 0;
            int tagNotAll = tagNot & ~0;
            int tagInverse = tagZero & tagNotAll | tagZero ^ tagNotAll;
            int tagInverseOrLength = tagInverse & length | (tagInverse & notLength | ~tagInverse & length);
            int tagInverseNor = ~tagInverseOrLength & ~0 | tagInverseOrLength & 0;
            int norAnd = inverseNor & tagInverseNor;
            int norXor = (inverseNor | tagInverseNor) & ~norAnd;
            int norOr = norXor & norAnd | norXor ^ norAnd;
            int lengthComplementOr = lengthMaskedZero ^ lengthComplement | lengthMaskedZero & lengthComplement;
            int tagNorComplement = ~(tagLength & lengthComplementOr | lengthComplementOr ^ tagLength);
            // a - ~b - 1 equals a + b, so this last step adds the 262-weighted term to runningSum,
            // which completes the cancellation.
            int result = runningSum - ~((tagNorComplement & norOr | (~tagNorComplement & norOr | ~norOr & tagNorComplement)) * 262) - 1;
            int finalCounter = StreamCodec.phase;
            int finalStep = ((finalCounter | 0x54) << 1) - (finalCounter ^ 0x54);
            int finalNext = (finalStep & ~0) + (finalStep | 0xffffffff);
            StreamCodec.guardValue = finalNext % 128;
            if ((finalNext % 2 != 0 ? 90 : 78) != 90) {
                // Boxed to Integer here; encodedLength unboxes it.
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a new ProxyDispatcher around the PayloadWriter in args[1] on each call; toSequence
     * returns it cast to Asn1Sequence.
     */
    private static Object createProxy(Object[] args) {
        StreamCodec tagged = (StreamCodec) args[0];
        PayloadWriter primitive = (PayloadWriter) args[1];
        ProxyDispatcher sequence = new ProxyDispatcher(primitive);
        // Only guardValue is written here; phase is read but left as it is.
        int step = phase + 115;
        guardValue = step % 128;
        if ((step % 2 != 0 ? 36 : 57) != 36) {
            return sequence;
        }
        try {
            int trap = 47 / 0;
            return sequence;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reports whether the value is constructed: TRUE whenever checkFlag is true, otherwise TRUE or
     * FALSE following the isConstructed result of the element's PayloadWriter.
     */
    private static Object evaluate(Object[] args) {
        int zero = 0;
        Source3 tagged = (StreamCodec) args[0];
        int counter = StreamCodec.guardValue;
        int step = (counter ^ 0x4f) + ((counter & 0x4f) << 1);
        StreamCodec.phase = step % 128;
        int stepParity = step % 2;
        // An explicit tag skips straight to the TRUE at the end, in line with process forcing bit
        // 0x20 for explicit tags.
        if ((!tagged.checkFlag() ? 11 : 74) != 74) {
            int current = StreamCodec.phase;
            int next = ((current | 9) << 1) - (current ^ 9);
            StreamCodec.guardValue = next % 128;
            int evenStep = next % 2 != 0 ? 0 : 1;
            // The writer's isConstructed result is read once, before the parity split, and both
            // branches test the same value.
            boolean flag = tagged.element.toPayloadWriter().isConstructed();
            if (evenStep != 0) {
                if ((!flag ? 1 : zero) != 1) {
                    int following = StreamCodec.guardValue + 68 - 1;
                    StreamCodec.phase = following % 128;
                    int followingParity = following % 2;
                    return Boolean.TRUE;
                }
            } else {
                int marker;
                try {
                    int trap = 72 / 0;
                    marker = flag ? 67 : 99;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker == 67) {
                    int following = StreamCodec.guardValue + 68 - 1;
                    StreamCodec.phase = following % 128;
                    int followingParity = following % 2;
                    return Boolean.TRUE;
                }
            }
            int latest = StreamCodec.guardValue;
            int xored = latest ^ 0x63;
            int combined = ((latest & 0x63 | xored) << 1) - ~-xored - 1;
            StreamCodec.phase = combined % 128;
            if ((combined % 2 == 0 ? 82 : 76) != 82) {
                return Boolean.FALSE;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Every TRUE return stores guardValue + 67 in phase before returning.
        int following = StreamCodec.guardValue + 68 - 1;
        StreamCodec.phase = following % 128;
        int followingParity = following % 2;
        return Boolean.TRUE;
    }

    @Override
    final Asn1Sequence toSequence(PayloadWriter primitive)
    {
        // Hands the PayloadWriter to createProxy and casts the returned object to Asn1Sequence.
        return (Asn1Sequence) dispatch(new Object[]{this, primitive}, 1581993070, -1581993069, System.identityHashCode(this));
    }

    @Override
    final void encode(CodedOutputStream outputStream, boolean verify) throws IOException {
        // Packs this, the stream and verify in the order process reads them; verify arrives there
        // as x.
        dispatch(new Object[]{this, outputStream, Boolean.valueOf(verify)}, -678597729, 678597732, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean truncate) throws IOException {
        // Packs this and truncate, which computeValue reads as x, then unboxes the Integer length
        // it returns.
        return ((Integer) dispatch(new Object[]{this, Boolean.valueOf(truncate)}, 658539706, -658539704, System.identityHashCode(this))).intValue();
    }

    @Override
    final boolean isConstructed()
    {
        // Passes only this; evaluate returns the answer boxed as a Boolean, unboxed here.
        return ((Boolean) dispatch(new Object[]{this}, -1911332515, 1911332515, System.identityHashCode(this))).booleanValue();
    }

    StreamCodec(int tagClass, int tagNo, int length, Asn1Element elem)
    {
        super(tagClass, tagNo, length, elem);
    }

    public StreamCodec(Asn1Element elem)
    {
        super(true, 0, elem);
    }

    /**
     * Throws the given Throwable through an unchecked generic cast, so checked exceptions leave
     * the workers undeclared and unwrapped; the RuntimeException return type only lets callers
     * write throw rethrow(...).
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable runtimeException) throws E {
        throw (E) runtimeException;
    }
}

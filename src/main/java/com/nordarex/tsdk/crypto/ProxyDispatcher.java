/*
 * Provides an Asn1Sequence whose conversion, encoding and length overrides all funnel into
 * dispatch. Each override passes this, plus any arguments, in an Object array with two int keys
 * and its identity hash as salt. dispatch adds the keys to pick a handler, so each override's key
 * pair is what binds it to its behaviour. The handlers wrap the sequence's bytes, value or task in
 * new objects, simplify it to a BaseNode, write it to a CodedOutputStream, or total its encoded
 * length. Two static counters, branchState and mirrorState, are stepped by the handlers modulo
 * 128.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class ProxyDispatcher extends Asn1Sequence {
    /**
     * Shared by every handler; each handler derives a new value from one counter and stores it
     * modulo 128 in one of the two.
     */
    private static int branchState;
    private static int mirrorState = 1;

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Routes a call to the handler selected by the two keys.
    public static Object dispatch(Object[] args, int first, int second, int salt) {
        try {
            int notFirst = ~first;
            int notSecond = ~second;
            // The bitwise terms cancel: since (f & s) + (f & ~s) = f and ~s = -s - 1, the selector
            // reduces to first + second with int wraparound. For example, toByteResource passes
            // -110929961 and 110929965, which gives 4. The salt plays no part in the choice.
            int selector = first * -700 + second * 702 + ~(notFirst | notSecond) * 701 + (notFirst | second) * -701
                    + notSecond * 701;
            Object result;
            switch (selector) {
                case 1: {
                    Asn1Sequence sequence = (ProxyDispatcher) args[0];
                    // Case 1 is reached from toOctetString and wraps the sequence's bytes in a new
                    // DecodeBuffer.
                    DecodeBuffer buffer = new DecodeBuffer(sequence.getBytes());
                    int state = branchState;
                    // These two lines add 0x76 and then subtract 1, so mirrorState becomes
                    // (branchState + 117) % 128.
                    int sum = (state ^ 0x76) + ((state & 0x76) << 1);
                    int next = (sum & ~0) + (sum | 0xffffffff);
                    mirrorState = next % 128;
                    result = buffer;
                    break;
                }
                case 2:
                    result = computeSum(args);
                    break;
                case 3:
                    result = getBaseNode(args);
                    break;
                case 4:
                    result = newByteBody(args);
                    break;
                case 5: {
                    Asn1Sequence sequence = (ProxyDispatcher) args[0];
                    CodedOutputStream out = (CodedOutputStream) args[1];
                    boolean withTag = (Boolean) args[2];
                    int state = branchState;
                    // Written with bit operations, step equals branchState + 1.
                    int step = (state & ~1 | ~state & 1) - ~-(-((state & 1) << 1)) - 1;
                    mirrorState = step % 128;
                    if (step % 2 != 0) {
                        // 48 is the ASN.1 universal SEQUENCE tag (0x30); withTag is passed
                        // straight through from encode.
                        out.writeEncoded(withTag, 48, sequence.elements);
                    } else {
                        out.writeEncoded(withTag, 95, sequence.elements);
                    }
                    int laterState = branchState;
                    int next = (laterState ^ 0x37) + ((laterState & 0x37) << 1);
                    mirrorState = next % 128;
                    result = null;
                    break;
                }
                default:
                    // Any key sum outside 1..5 lands here; toNodeChain's keys sum to 0.
                    result = newBufferedCodec(args);
                    break;
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Object newBufferedCodec(Object[] args) {
        Asn1Sequence sequence = (ProxyDispatcher) args[0];
        BufferedCodec codec = new BufferedCodec(sequence.createTask());
        int state = branchState;
        int common = state & 0x77;
        // (s & 0x77) + (s | 0x77) equals s + 0x77, so next is branchState + 119.
        int next = common + (state ^ 0x77 | common);
        mirrorState = next % 128;
        if (next % 2 != 0) {
            return codec;
        }
        int trap = 23 / 0;
        return codec;
    }

    private static Object newByteBody(Object[] args) {
        Asn1Sequence sequence = (ProxyDispatcher) args[0];
        // Reached from toByteResource; the sequence's value is wrapped in a new ByteBody.
        ByteBody body = new ByteBody(sequence.getValue());
        int state = mirrorState;
        int common = state & 0x17;
        int doubled = (state ^ 0x17 | common) << 1;
        int negated = -((state | 0x17) & ~common);
        // This reduces to mirrorState + 23, because doubled is 2(s | 0x17) and negated is -(s ^
        // 0x17).
        int next = (doubled ^ negated) + ((negated & doubled) << 1);
        branchState = next % 128;
        if (next % 2 == 0) {
            return body;
        }
        throw null;
    }

    private static Object getBaseNode(Object[] args) {
        Asn1Sequence sequence = (ProxyDispatcher) args[0];
        int state = branchState;
        int mixed = state ^ 0x6b;
        int next = ((state & 0x6b | mixed) << 1) - ~-mixed - 1;
        mirrorState = next % 128;
        // The result of simplify is cast to Asn1Sequence, so a result of any other type fails with
        // ClassCastException.
        BaseNode node = ((Asn1Sequence) sequence.simplify()).toBaseNode();
        int mirror = mirrorState;
        int common = mirror & 0x35;
        int after = ((mirror ^ 0x35 | common) << 1) - ~-((mirror | 0x35) & ~common) - 1;
        branchState = after % 128;
        if (after % 2 == 0) {
            return node;
        }
        throw null;
    }

    // Header length (3 or 4) plus the encoded length of every element.
    private static Object computeSum(Object[] args) {
        try {
            Asn1Sequence sequence = (ProxyDispatcher) args[0];
            // Reached from encodedLength; the total starts at 3 without a tag and at 4 with one,
            // and each element's length is then added.
            boolean withTag = (Boolean) args[1];
            int mirror = mirrorState;
            int step = mirror + 70 - 1;
            int stepState = step % 128;
            branchState = stepState;
            if (step % 2 == 0) {
                int length;
                if (!withTag) {
                    int next = (mirror ^ 0x47) - ~-(-((mirror & 0x47) << 1)) - 1;
                    branchState = next % 128;
                    length = 3;
                } else {
                    int common = stepState & 0x1f;
                    int merged = -(-(stepState ^ 0x1f | common));
                    int next = (common ^ merged) + ((common & merged) << 1);
                    mirrorState = next % 128;
                    length = 4;
                }
                int count = sequence.elements.length;
                int afterLength = mirrorState + 92 - 1;
                branchState = afterLength % 128;
                int index = 0;
                while (true) {
                    if (index >= count) {
                        int state = branchState;
                        int common = state & 0x4b;
                        int merged = -(-(state ^ 0x4b | common));
                        int last = (common & merged) + (merged | common);
                        mirrorState = last % 128;
                        if (last % 2 != 0) {
                            return length;
                        }
                        throw null;
                    }
                    int probe = branchState + 21;
                    mirrorState = probe % 128;
                    if (probe % 2 != 0) {
                        // Each element's length is always requested with its tag included,
                        // whatever withTag is.
                        int elementLength = -(-sequence.elements[index].toPayloadWriter().encodedLength(true));
                        int low = index & 1;
                        int rest = (index | 1) & ~low;
                        int carry = -(-(low << 1));
                        // The bit steps add 1 to index and elementLength to length. For example,
                        // with no tag and two elements of length 5, the total is 3 + 5 + 5 = 13.
                        index = (rest & carry) + (carry | rest);
                        length = (~elementLength & length | ~length & elementLength)
                                - ~-(-((length & elementLength) << 1)) - 1;
                    } else {
                        length /= sequence.elements[index].toPayloadWriter().encodedLength(true);
                        index += 50;
                    }
                    int laterMirror = mirrorState;
                    int after = ((laterMirror | 0x53) << 1) - (laterMirror ^ 0x53);
                    branchState = after % 128;
                }
            }
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    final AbstractNodeChain toNodeChain() {
        // The identity hash is passed only as the salt; the handler is chosen by the key sum 0.
        return (AbstractNodeChain) dispatch(new Object[]{this}, -1021807384, 1021807384, System.identityHashCode(this));
    }

    @Override
    final ByteResource toByteResource() {
        return (ByteResource) dispatch(new Object[]{this}, -110929961, 110929965, System.identityHashCode(this));
    }

    @Override
    final BaseNode toBaseNode() {
        return (BaseNode) dispatch(new Object[]{this}, 1725469366, -1725469363, System.identityHashCode(this));
    }

    @Override
    final Asn1OctetString toOctetString() {
        return (Asn1OctetString) dispatch(new Object[]{this}, 2092668775, -2092668774, System.identityHashCode(this));
    }

    @Override
    final void encode(CodedOutputStream out, boolean z) throws IOException {
        // The keys sum to 5, which selects the writer handler; z is boxed so it can travel in the
        // argument array.
        dispatch(new Object[]{this, out, Boolean.valueOf(z)}, -554545977, 554545982,
                System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean z) throws IOException {
        // The keys sum to 2, and the handler's Integer result is unboxed here.
        return ((Integer) dispatch(new Object[]{this, Boolean.valueOf(z)}, 239513935, -239513933,
                System.identityHashCode(this))).intValue();
    }

    public ProxyDispatcher(Asn1EncodableVector vector) {
        // Forwards to the matching Asn1Sequence constructor; the elements array that the handlers
        // read is an Asn1Sequence field.
        super(vector);
    }

    public ProxyDispatcher(Asn1Element element) {
        super(element);
    }

    public ProxyDispatcher() {
    }
}

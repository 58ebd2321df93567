package com.nordarex.tsdk.crypto;

/** The third element of a {@link CryptoContext}, a sequence held as read. */
public final class SeqTemplate extends Asn1Encodable {
    private final Asn1Sequence sequence;

    private SeqTemplate(Asn1Sequence sequence) {
        this.sequence = sequence;
    }

    /** The keys are ignored; args[0] is a SeqTemplate or the element it is read from. */
    public static Object create(Object[] args, int key, int negatedKey, int seed) {
        Object obj = args[0];
        if (obj instanceof SeqTemplate) {
            return obj;
        }
        return obj != null ? new SeqTemplate(Asn1Sequence.getInstance(obj)) : null;
    }

    @Override
    public PayloadWriter toPayloadWriter() {
        return sequence;
    }
}

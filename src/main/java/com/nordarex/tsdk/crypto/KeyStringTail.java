package com.nordarex.tsdk.crypto;

/** The optional last element of a {@link DerTaggedRecord}, a sequence held as read. */
public final class KeyStringTail extends Asn1Encodable {
    private final Asn1Sequence sequence;

    private KeyStringTail(Asn1Sequence sequence) {
        this.sequence = sequence;
    }

    public static KeyStringTail getInstance(Object obj) {
        if (obj instanceof KeyStringTail) {
            return (KeyStringTail) obj;
        }
        return obj != null ? new KeyStringTail(Asn1Sequence.getInstance(obj)) : null;
    }

    @Override
    public PayloadWriter toPayloadWriter() {
        return sequence;
    }
}

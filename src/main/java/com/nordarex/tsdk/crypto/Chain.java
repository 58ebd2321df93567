package com.nordarex.tsdk.crypto;

/**
 * An X.509 name: SEQUENCE OF RelativeDistinguishedName, held as read. The issuer and subject of
 * certificates and CRLs and the directoryName choice [4] of a general name are of this type.
 */
public final class Chain extends Asn1Encodable {
    private final Asn1Sequence sequence;

    private Chain(Asn1Sequence sequence) {
        this.sequence = sequence;
    }

    public static Chain getInstance(Object obj) {
        if (obj instanceof Chain) {
            return (Chain) obj;
        }
        return obj != null ? new Chain(Asn1Sequence.getInstance(obj)) : null;
    }

    /** The name inside an explicitly tagged object (a general name's [4] directoryName). */
    public static Chain fromSource(Source3 tagged) {
        return getInstance(Asn1Sequence.fromSource(tagged, true));
    }

    /** The sequence of relative distinguished names. */
    public Asn1Sequence getSequence() {
        return sequence;
    }

    @Override
    public PayloadWriter toPayloadWriter() {
        return sequence;
    }
}

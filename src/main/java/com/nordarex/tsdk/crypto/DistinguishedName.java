package com.nordarex.tsdk.crypto;

/**
 * An X.509 distinguished name held as its SEQUENCE OF RelativeDistinguishedName, the base of the
 * name principals.
 */
public class DistinguishedName extends Asn1Encodable {
    private final Asn1Sequence sequence;

    public DistinguishedName(Asn1Sequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public PayloadWriter toPayloadWriter() {
        return sequence;
    }

    /** The text form names each attribute type from a hidden table; the table is not available here. */
    @Override
    public String toString() {
        throw new UnsupportedOperationException();
    }
}

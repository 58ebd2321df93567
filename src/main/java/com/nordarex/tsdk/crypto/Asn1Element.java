package com.nordarex.tsdk.crypto;

/** Anything that has an ASN.1 primitive form. */
public interface Asn1Element {
    PayloadWriter toPayloadWriter();

    default PayloadWriter toPayload() {
        return toPayloadWriter();
    }
}

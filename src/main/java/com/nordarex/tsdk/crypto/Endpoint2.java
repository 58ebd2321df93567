/*
 * Interface extending Asn1Element whose getLoaded returns a PayloadWriter.
 */
package com.nordarex.tsdk.crypto;

public interface Endpoint2 extends Asn1Element {
    PayloadWriter getLoaded();
}

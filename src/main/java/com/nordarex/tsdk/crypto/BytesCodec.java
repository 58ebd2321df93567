/*
 * Combines Asn1Element and Producer into one type with no members of its own.
 */
package com.nordarex.tsdk.crypto;

public interface BytesCodec
extends Asn1Element,
Producer {
}

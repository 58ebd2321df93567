package com.nordarex.tsdk.crypto;

/**
 * An ASN.1 value with a string form (the character strings and the BIT STRING). The ASN.1 files
 * named it Encodable, a name the build already gives to another interface (encode(): String).
 */
public interface Asn1String {
    String getString();
}

package com.nordarex.tsdk.crypto;

/** Marks an ASN.1 type that is one of several alternatives (a CHOICE). */
public interface Decodable {
}

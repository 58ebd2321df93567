package com.nordarex.tsdk.crypto;

/** Object identifiers of ANSI X9.57/X9.62 (DSA and elliptic curves), for the types that use them. */
public interface Asn1Convertible {
    /** id-dsa */
    Key2 dsaAlgorithm = new Key2("1.2.840.10040.4.1");
    /** id-dsa-with-sha1 */
    Key2 namedId = new Key2("1.2.840.10040.4.3");
    /** prime-field */
    Key2 TAG_ITEM = new Key2("1.2.840.10045.1.1");
    /** characteristic-two-field */
    Key2 TAG_KEY = new Key2("1.2.840.10045.1.2");
    /** tpBasis (trinomial basis) */
    Key2 TAG_SINGLE = TAG_KEY.branch("3.2");
    /** ppBasis (pentanomial basis) */
    Key2 TAG_RANGE = TAG_KEY.branch("3.3");
    /** id-ecPublicKey */
    Key2 ecAlgorithm = new Key2("1.2.840.10045.2.1");
    /** prime192v1 */
    Key2 primaryOid = new Key2("1.2.840.10045.3.1.1");
    /** prime256v1 */
    Key2 secondaryOid = new Key2("1.2.840.10045.3.1.7");
    /** ecdsa-with-SHA2: its parameters name the digest */
    Key2 sequenceId = new Key2("1.2.840.10045.4.3");
}

package com.nordarex.tsdk.crypto;

/**
 * The curve OID {@link StringDecoder5} registers its curve under, kept in the SDK's hidden string table; not decoded
 * here.
 */
final class KeyTypes {
    static final Key2 PRIMARY = hidden();

    private KeyTypes() {
    }

    private static Key2 hidden() {
        throw new UnsupportedOperationException("hidden string table");
    }
}

package com.nordarex.tsdk.crypto;

/**
 * The default secondary algorithm identifier {@link TeaStringDecoder} starts from, kept in the SDK's hidden string table;
 * not decoded here.
 */
final class SecondaryAlgorithms {
    static final Key2 DEFAULT_ID = hidden();

    private SecondaryAlgorithms() {
    }

    private static Key2 hidden() {
        throw new UnsupportedOperationException("hidden string table");
    }
}

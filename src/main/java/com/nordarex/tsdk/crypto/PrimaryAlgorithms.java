package com.nordarex.tsdk.crypto;

/**
 * The default primary algorithm identifier {@link TeaStringDecoder} starts from, kept in the SDK's hidden string table;
 * not decoded here.
 */
final class PrimaryAlgorithms {
    static final Key2 DEFAULT_ID = hidden();

    private PrimaryAlgorithms() {
    }

    private static Key2 hidden() {
        throw new UnsupportedOperationException("hidden string table");
    }
}

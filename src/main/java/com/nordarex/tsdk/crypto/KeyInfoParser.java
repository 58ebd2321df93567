package com.nordarex.tsdk.crypto;

import java.io.IOException;

/**
 * Reads a private key's parameters out of its PKCS#8 key info (the counterpart of BlockCodec.readBlock).
 * The key class to build is picked by the key info's algorithm identifier, and those identifiers sit in the hidden
 * tables, so the lookup throws here.
 */
public final class KeyInfoParser {
    private KeyInfoParser() {
    }

    public static FlagHolder parse(PrivateKeyInfo keyInfo) throws IOException {
        throw new UnsupportedOperationException("hidden algorithm table");
    }
}

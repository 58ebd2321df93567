package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Builds keys from their parsed key infos (a public key info or a PKCS#8 private key info).
 */
public interface KeyInfoConverter {
    PublicKey toPublicKey(DigestInfo keyInfo) throws IOException;

    PrivateKey toPrivateKey(PrivateKeyInfo keyInfo) throws IOException;
}

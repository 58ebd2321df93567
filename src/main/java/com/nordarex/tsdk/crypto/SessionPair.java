package com.nordarex.tsdk.crypto;

/** A key pair as {@link SecureSessionFactory} makes it: the public key and the private one it came from. */
public final class SessionPair {
    private final Decryptor publicKey;
    private final Encryptor privateKey;

    public SessionPair(Decryptor publicKey, Encryptor privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }
}

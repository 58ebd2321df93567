package com.nordarex.tsdk.crypto;

/**
 * Package-private checked exception carrying no cause, with or without a message.
 */
final class CipherException extends Exception {
    public CipherException() {}

    public CipherException(String message) {
        super(message);
    }
}

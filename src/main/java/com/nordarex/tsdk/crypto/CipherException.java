package com.nordarex.tsdk.crypto;

/**
 * Package-private checked exception carrying no message and no cause.
 */
final class CipherException extends Exception {
    public CipherException() {}
}

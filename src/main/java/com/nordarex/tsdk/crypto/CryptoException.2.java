package com.nordarex.tsdk.crypto;

/**
 * Checked exception with no message or cause; callers must declare or catch it.
 */
public final class CryptoException extends Exception {
    public CryptoException() {
    }
}

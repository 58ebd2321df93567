/*
 * Wraps either raw key characters or stored key bytes as a ProtectedString.
 */
package com.nordarex.tsdk.crypto;

public final class EncodedText extends ProtectedString {

    EncodedText(char[] rawKey) {
        super(rawKey);
    }

    EncodedText(byte[] storedKeyBytes) {
        super(storedKeyBytes);
    }
}

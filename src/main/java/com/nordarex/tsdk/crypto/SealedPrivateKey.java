/*
 * Joins EncodedKey and PrivateKey into one type with no added members.
 */
package com.nordarex.tsdk.crypto;

import java.security.PrivateKey;

public interface SealedPrivateKey extends EncodedKey, PrivateKey {
}

/*
 * Joins EncodedKey and PublicKey into one type and declares nothing further.
 */
package com.nordarex.tsdk.crypto;

import java.security.PublicKey;

public interface KeyData extends EncodedKey, PublicKey {
}

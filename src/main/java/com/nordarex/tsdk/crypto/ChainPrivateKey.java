/*
 * Joins EncodedKey2 and PrivateKey into one type and declares nothing further.
 */
package com.nordarex.tsdk.crypto;

import java.security.PrivateKey;

public interface ChainPrivateKey extends EncodedKey2, PrivateKey {
}

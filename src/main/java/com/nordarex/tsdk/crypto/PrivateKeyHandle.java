/*
 * Joins KeyHandle, with its label method, and PrivateKey without adding members.
 */
package com.nordarex.tsdk.crypto;

import java.security.PrivateKey;

public interface PrivateKeyHandle extends KeyHandle, PrivateKey {
}

/*
 * Joins SecretKeyRef and PublicKey into one type with no added members.
 */
package com.nordarex.tsdk.crypto;

import java.security.PublicKey;

public interface PublicSecretKeyRef extends SecretKeyRef, PublicKey {
}

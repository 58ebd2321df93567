/*
 * Public-key type that is also an EncodedKey2, adding no members.
 */
package com.nordarex.tsdk.crypto;

import java.security.PublicKey;

public interface PublicKeyAlias extends EncodedKey2, PublicKey {
}

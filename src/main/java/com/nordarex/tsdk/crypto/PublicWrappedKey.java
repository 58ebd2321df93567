/*
 * Joins WrapperKey and PublicKey into one type with no added members.
 */
package com.nordarex.tsdk.crypto;

import java.security.PublicKey;

public interface PublicWrappedKey extends WrapperKey, PublicKey {
}

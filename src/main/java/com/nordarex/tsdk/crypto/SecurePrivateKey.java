/*
 * Marks a java.security.PrivateKey type without adding any methods of its own.
 */
package com.nordarex.tsdk.crypto;

import java.security.PrivateKey;

public interface SecurePrivateKey extends PrivateKey {
}

/*
 * Narrows java.security.PrivateKey to a distinct subtype that declares no members.
 */
package com.nordarex.tsdk.crypto;

import java.security.PrivateKey;

public interface PrivateOnlyKey extends PrivateKey {
}

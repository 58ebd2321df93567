/*
 * Marker type for keys; adds no members to java.security.Key.
 */
package com.nordarex.tsdk.crypto;

import java.security.Key;

public interface EncodedKey extends Key {
}

/*
 * Marker type for keys in this package, adding nothing to java.security.Key.
 */
package com.nordarex.tsdk.crypto;

import java.security.Key;

public interface EncodedKey2 extends Key {
}

/*
 * A java.security.Key subtype with no members beyond those Key requires.
 */
package com.nordarex.tsdk.crypto;

import java.security.Key;

public interface KeyLabel extends Key {
}

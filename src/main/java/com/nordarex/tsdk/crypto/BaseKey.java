/*
 * Marks a key type without adding any members to java.security.Key.
 */
package com.nordarex.tsdk.crypto;

import java.security.Key;

public interface BaseKey extends Key {
}

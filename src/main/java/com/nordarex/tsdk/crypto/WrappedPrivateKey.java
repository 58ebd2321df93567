/*
 * Joins BaseKey and PrivateKey into one type with no added members.
 */
package com.nordarex.tsdk.crypto;

import java.security.PrivateKey;

public interface WrappedPrivateKey extends BaseKey, PrivateKey {
}

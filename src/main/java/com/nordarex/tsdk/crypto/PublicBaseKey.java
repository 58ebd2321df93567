/*
 * Joins BaseKey and PublicKey into one type with no added members.
 */
package com.nordarex.tsdk.crypto;

import java.security.PublicKey;

public interface PublicBaseKey extends BaseKey, PublicKey {
}

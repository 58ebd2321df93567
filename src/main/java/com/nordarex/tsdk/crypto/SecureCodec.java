/*
 * Encoder subtype that declares no members of its own.
 */
package com.nordarex.tsdk.crypto;

public interface SecureCodec extends Encoder {
}

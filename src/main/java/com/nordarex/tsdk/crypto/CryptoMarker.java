package com.nordarex.tsdk.crypto;

/**
 * Empty marker interface that CryptoListener extends, giving listeners a shared type.
 */
public interface CryptoMarker {
}

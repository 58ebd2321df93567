package com.nordarex.tsdk.crypto;

/** What a digest is configured for; handed to its {@link DigestState}. */
public enum DigestConfig {
    DEFAULT
}

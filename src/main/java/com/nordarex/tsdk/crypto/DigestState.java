package com.nordarex.tsdk.crypto;

/** The service properties a digest reports: its algorithm's name. */
public interface DigestState {
    String getName();
}

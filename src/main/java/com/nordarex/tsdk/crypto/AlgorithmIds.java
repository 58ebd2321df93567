package com.nordarex.tsdk.crypto;

/** Object identifiers that {@link CryptoContext} takes on; it reads none of them itself. */
public interface AlgorithmIds {
}

package com.nordarex.tsdk.crypto

/** Settings holder of the local attestation; it holds no values of its own yet. */
object LocalAttestationConfig

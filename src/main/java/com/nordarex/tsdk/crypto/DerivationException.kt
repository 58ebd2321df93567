package com.nordarex.tsdk.crypto

/** Thrown when a key derivation is asked for more output than it can give. */
class DerivationException(message: String?) : RuntimeException(message)

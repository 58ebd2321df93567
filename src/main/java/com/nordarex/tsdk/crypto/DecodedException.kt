package com.nordarex.tsdk.crypto

/** Thrown when encoded bytes are too short to decode. */
class DecodedException(message: String) : Exception(message)

package com.nordarex.tsdk.crypto

/** Thrown when a decoder property cannot be resolved. */
class ResolveException(message: String? = null) : Exception(message)

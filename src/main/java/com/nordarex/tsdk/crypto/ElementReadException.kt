package com.nordarex.tsdk.crypto

/** An encoded element could not be read while enumerating a stream. */
class ElementReadException(message: String?, cause: Throwable?) : IllegalStateException(message, cause)

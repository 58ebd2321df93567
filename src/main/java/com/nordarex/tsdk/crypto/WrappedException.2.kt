package com.nordarex.tsdk.crypto

/**
 * Exception(Throwable) sets the message to cause.toString(), so this class adds no text of its
 * own.
 */
class WrappedException : Exception {
    constructor(cause: Throwable) : super(cause)
}

package com.nordarex.tsdk.crypto

/** A session load that gave no usable session: [reason] says why, [exception] is the cause when one was caught. */
class Failure(private val reason: Reason, private val exception: Exception? = null) : CryptoResult() {

    enum class Reason {
        MISSING_FIELDS,
        INCOMPLETE,
        EXCEPTION,
        FAILED,
        NOT_FOUND,
        EXPIRED,
    }
}

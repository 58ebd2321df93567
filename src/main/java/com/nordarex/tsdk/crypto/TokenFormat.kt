package com.nordarex.tsdk.crypto

/** Argument check for token values: a token may not be null. */
object TokenFormat {
    @JvmStatic
    fun check(token: String?) {
        requireNotNull(token)
    }
}

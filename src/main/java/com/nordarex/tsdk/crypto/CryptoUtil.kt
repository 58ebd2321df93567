package com.nordarex.tsdk.crypto

/** The digests' service check on creation: no constraints are registered, so there is nothing to refuse. */
object CryptoUtil {
    @JvmStatic
    fun check() {
    }
}

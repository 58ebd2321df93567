package com.nordarex.tsdk.crypto

/** Hands out a Play Integrity token for a nonce, retrying as [RetryPolicy] says. */
interface IntegrityTokenProvider {
    fun requestToken(cryptoNonce: ByteArray, cloudProjectNumber: Long, retryPolicy: RetryPolicy): IntegrityToken
}

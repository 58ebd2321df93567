package com.nordarex.tsdk.crypto

/**
 * A session as SessionManager2 saves it and [Success] hands it out: the id and token the store
 * returned, the absolute expiry (now plus expiresIn) and the token kind.
 */
class EncodedPayload(
    private val id: String,
    private val token: String,
    private val expiry: Long,
    private val kind: Tokens.Kinds,
) {
    /** The absolute expiry; SessionManager2 counts a session within 30 of it as expired. */
    fun expiry(): Long = expiry
}

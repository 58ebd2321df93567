package com.nordarex.tsdk.crypto

import android.util.Base64

/** Encodes a nonce as Play Integrity wants it: web-safe Base64 without line wraps. */
object NonceEncoder {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)
}

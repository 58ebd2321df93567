package com.nordarex.tsdk.crypto

import okio.ByteString

/** Base64 text to bytes; null when the text is not Base64. */
object Codecs {
    @JvmStatic
    fun decode(text: String): ByteString? = ByteString.decodeBase64(text)
}

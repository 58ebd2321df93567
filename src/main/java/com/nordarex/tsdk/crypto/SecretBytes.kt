package com.nordarex.tsdk.crypto

import kotlin.collections.sliceArray

class SecretBytes(val bytes: ByteArray) {
    init {
        require(isValid(bytes)) {
            // The lambda throws first, so an invalid length raises SdkException 3003 rather than
            // IllegalArgumentException.
            throw SdkException(3003, ByteFormatter.format(bytes))
        }
    }

    companion object {
        // Shared all-zero instance of the minimum valid length.
        @JvmStatic
        val default: SecretBytes = SecretBytes(ByteArray(5))

        // Accepted lengths are 5 to 16 bytes inclusive.
        fun isValid(data: ByteArray): Boolean {
            return data.size >= 5 && data.size <= 16
        }
    }

    // First five bytes, computed once on first access.
    val prefix: ByteArray by lazy { bytes.sliceArray(0..4) }

    override fun equals(other: Any?): Boolean {
        if (other !is SecretBytes) return false
        return other.bytes.contentEquals(bytes)
    }

    /**
     * Content-based hash matches equals, so equal byte contents act as one map key.
     */
    override fun hashCode(): Int = bytes.contentHashCode()
}

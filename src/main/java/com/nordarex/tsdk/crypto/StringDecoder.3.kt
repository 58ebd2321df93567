package com.nordarex.tsdk.crypto

import java.io.Serializable

class StringDecoder(private val keyId: Int, private val holder: KeyHolder?) : Serializable {
    fun getKeyId(): Int = keyId

    fun getHolder(): KeyHolder? = holder

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (StringDecoder::class.java != other?.javaClass) {
            return false
        }
        val that = other as StringDecoder
        if (keyId != that.keyId) return false
        if (!(holder == that.holder)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val hashCode = keyId * 31
        val holderValue = holder
        return hashCode + (holderValue?.hashCode() ?: 0)
    }
}

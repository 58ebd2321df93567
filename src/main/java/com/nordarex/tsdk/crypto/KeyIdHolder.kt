package com.nordarex.tsdk.crypto

import java.io.Serializable

/** A key id with the holder it belongs to (the second class that was named StringDecoder). */
class KeyIdHolder(private val keyId: Int, private val holder: KeyHolder?) : Serializable {
    fun getKeyId(): Int = keyId

    fun getHolder(): KeyHolder? = holder

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (KeyIdHolder::class.java != other?.javaClass) {
            return false
        }
        val that = other as KeyIdHolder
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

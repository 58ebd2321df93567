package com.nordarex.tsdk.crypto

class KeyHolder(private val key: ByteArray) : BaseHolder() {
    /**
     * Returns the array passed to the constructor itself, not a copy.
     */
    fun keyBytes(): ByteArray {
        return key
    }
}

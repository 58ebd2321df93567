package com.nordarex.tsdk.crypto

import androidx.annotation.VisibleForTesting

/**
 * Abstract with a private constructor, so only subclasses nested inside this class can extend it.
 */
internal abstract class SecureKeyHolder private constructor(
    private val currentKey: CharArray,
    private var closed: Boolean = false,
) : KeyHolder {

    override var key: CharArray
        get() {
            // La clé n'est plus lisible une fois le porteur fermé
            if (isClosed()) throw IllegalStateException()
            return currentKey
        }
        @VisibleForTesting
        set(value) {
            super.key = value
        }

    /**
     * Reads of key throw IllegalStateException after this; closed is never set back to false.
     */
    override fun wipe() {
        closed = true
    }

    override fun isClosed(): Boolean = closed
}

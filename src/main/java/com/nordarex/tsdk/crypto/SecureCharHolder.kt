package com.nordarex.tsdk.crypto

import androidx.annotation.VisibleForTesting

/**
 * Abstract with a private constructor, so only subclasses nested inside this class can extend it.
 */
internal abstract class SecureCharHolder private constructor(
    private val currentKey: CharArray,
    private var closed: Boolean = false,
) : SecretCharBuffer {

    override val chars: CharArray
        get() {
            // La clé n'est plus lisible une fois le porteur fermé
            if (isWiped) throw IllegalStateException()
            return currentKey
        }

    @VisibleForTesting
    override fun setChars(chars: CharArray) {
        super.setChars(chars)
    }

    /**
     * Reads of chars throw IllegalStateException after this; closed is never set back to false.
     */
    override fun wipe() {
        closed = true
    }

    override val isWiped: Boolean
        get() = closed
}

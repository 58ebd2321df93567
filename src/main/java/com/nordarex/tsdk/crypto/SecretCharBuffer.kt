package com.nordarex.tsdk.crypto

import androidx.annotation.VisibleForTesting

import java.io.Closeable

import kotlin.random.Random

/** A char buffer holding a secret that is overwritten with random chars when closed. */
interface SecretCharBuffer : Closeable {

    val chars: CharArray

    /** Receives the current buffer before it is overwritten; does nothing by default. */
    @VisibleForTesting
    fun setChars(chars: CharArray) {}

    val isWiped: Boolean

    fun wipe()

    /** Overwrites the buffer with random chars and then calls [wipe], unless it is already wiped. */
    override fun close() {
        // Repeat closes skip both the overwrite and a second wipe.
        if (isWiped) {
            return
        }
        setChars(chars)
        val buffer = chars
        for (index in buffer.indices) {
            // toChar keeps the low 16 bits, so any char value can appear.
            buffer[index] = Random.nextInt().toChar()
        }
        wipe()
    }
}

package com.nordarex.tsdk.crypto

import java.io.Closeable
import kotlin.random.Random

class CharStore: Closeable {

    private val buffers = mutableListOf<CharArray>()

    fun get(index: Int) = buffers[index]

    /**
     * Keeps the caller's array itself, so wipe() or close() also overwrite the caller's chars.
     */
    fun add(chars: CharArray) {
        buffers.add(chars)
    }

    // Overwrites and drops every buffer, but keeps a copy of the first one.
    fun wipe() {
        if (buffers.size > 0) {
            // Clone before close(), because close() overwrites the original array and the kept
            // copy would hold random chars.
            val first = buffers[0].clone()
            close()
            add(first)
        } else {
            close()
        }
    }

    // Overwrites every buffer with random chars before dropping them all.
    override fun close() {
        for (cs in buffers) {
            for (i in cs.indices) {
                cs[i] = Random.nextInt().toChar()
            }
        }
        buffers.clear()
    }

}

/*
 * Stores characters in a linked list, converts them to bytes, and overwrites them with random
 * characters when closed.
 */
package com.nordarex.tsdk.crypto

import java.io.Closeable
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.LinkedList

class CharList : LinkedList<Char>(), Closeable {
    fun toBytes(): ByteArray {
        val byteBuffer = ByteBuffer.allocate(size)
        val iterator = iterator()
        while (iterator.hasNext()) {
            // Keeps only the low eight bits of each code; for example, 0x141 becomes 0x41.
            byteBuffer.put(iterator.next().code.toByte())
        }
        return byteBuffer.array()
    }

    // Overwrites every stored character with a random value.
    override fun close() {
        size.also { len ->
            for (i in 0 until len) {
                set(i, SecureRandom().nextInt().toChar())
            }
        }
    }
}

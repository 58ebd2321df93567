package com.nordarex.tsdk.crypto

/**
 * Holds key bytes. Renamed from KeyHolder, whose name crypto/KeyHolder.java (key constants) keeps.
 */
open class KeyBytesHolder(private val key: ByteArray) {
    /**
     * Returns the array passed to the constructor itself, not a copy.
     */
    fun keyBytes(): ByteArray {
        return key
    }

    companion object {
        // Access counters; their parity keeps the throwing branch below from running
        private var counter = 1
        private var lastCounter = 0

        fun dispatch(state: Array<Any?>, init: Int, initIndex: Int, response: Int): Any? {
            return pickKey(state)
        }

        private fun pickKey(state: Array<Any?>): Any? {
            val left: KeyBytesHolder = state[0] as KeyBytesHolder
            val i = counter + 81
            lastCounter = i % 128
            val key = left.key
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            counter = (lastCounter + 47) % 128
            return key
        }
    }

    val bytes: ByteArray
        get() = dispatch(arrayOf<Any?>(this), -1228195597, 1228195597, System.identityHashCode(this)) as ByteArray
}

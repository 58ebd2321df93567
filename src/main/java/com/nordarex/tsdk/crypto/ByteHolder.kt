/*
 * Holds a byte array as a Payload and returns it through invoke0, which ignores its integer
 * arguments.
 */
package com.nordarex.tsdk.crypto

class ByteHolder(private val value: ByteArray) : Payload {
    fun getBytes(): ByteArray {
        return invoke0(arrayOf<Any?>(this), 1235584615, -1235584615, System.identityHashCode(this)) as ByteArray
    }

    companion object {
        @JvmStatic
        fun invoke0(os: Array<Any?>, first: Int, second: Int, hash: Int): Any {
            return dispatch(os)
        }

        private fun dispatch(os: Array<Any?>): Any {
            // Hands out the held array itself, not a copy, so callers share it.
            return (os[0] as ByteHolder).value
        }
    }
}

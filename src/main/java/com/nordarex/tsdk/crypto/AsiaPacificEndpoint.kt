/*
 * Wraps a byte array and returns that same array from bytes() through the companion dispatch,
 * which ignores its three keys.
 */
package com.nordarex.tsdk.crypto

class AsiaPacificEndpoint(private val payload: ByteArray) : RegionEndpoint() {
    companion object{
        private var flowCounter = 0
        private var branchCounter = 1

        // Every key combination reads the payload.
        @JvmStatic
        fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any? = readPayload(args)

        private fun readPayload(args: Array<Any?>): Any? {
            val endpoint = args[0] as AsiaPacificEndpoint
            // flowCounter is never written, so step is always 69, which is odd, and the payload is
            // returned.
            val step = flowCounter + 70 - 1
            branchCounter = step % 128
            val value = endpoint.payload
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }
    }

    fun bytes(): ByteArray =
        dispatch(arrayOf<Any?>(this), -923944221, 923944221, System.identityHashCode(this)) as ByteArray
}

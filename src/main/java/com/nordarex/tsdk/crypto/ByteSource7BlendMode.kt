/*
 * Returns the next byte of a ByteSource7 that is passed in as an enum. Each call updates a pair of
 * counters in the companion, and a call whose step is odd throws NullPointerException instead of
 * returning.
 */
package com.nordarex.tsdk.crypto

class ByteSource7BlendMode internal constructor(hs: Array<ByteSource7>) :
    RemoteViewsAdapter(hs, 43) {

    override fun byteOf(e: Enum<*>): Byte {
        // With the starting values, step is 1 + 15 = 16, which is even, so the first call returns
        // its byte.
        val step = secondaryCounter + 15
        primaryCounter = step % 128
        // Any enum that is not a ByteSource7 fails this cast with ClassCastException.
        val source = e as ByteSource7
        val value = readByte(source)
        if (step % 2 != 0) {
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }
        return value
    }

    companion object {
        // Control-flow counters; an odd step aborts the call
        private var primaryCounter = 0
        private var secondaryCounter = 1

        private fun readByte(
            source: ByteSource7
        ): Byte {
            val counter = primaryCounter
            secondaryCounter = (counter + 57) % 128
            val value = source.nextByte()
            // Only this second assignment lasts. For example, a counter of 16 leaves
            // secondaryCounter at 59.
            secondaryCounter = (counter + 43) % 128
            return value
        }

    }
}

/*
 * Produces one byte from an input byte and the bytes a provider function returns, with all work
 * going through the static dispatch entry point. invoke passes itself and the byte to dispatch
 * with selectors that sum to zero. dispatch then calls the provider with 4 or 5 and reads an int
 * back through dispatch with selectors that sum to one, which reaches hashBytes. It then folds
 * that int together with the input byte. Two static counters, shared by every instance, are
 * stepped by each call, and their parity picks the branch, so a result depends on the calls made
 * before it.
 */
package com.nordarex.tsdk.crypto

class KeyStreamProvider(private val provider: (Int) -> ByteArray) {
    operator fun invoke(b: Byte): Byte {
        return dispatch(arrayOf<Any?>(this, b), -1324339675, 1324339675, System.identityHashCode(this)) as Byte
    }

    companion object {

        // Counters stepped on every call; their parity selects the branch taken.
        private var resultCounter = 1
        private var readCounter = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, selectorA: Int, selectorB: Int, seed: Int): Any? {
            // A selector sum of one routes to hashBytes. Any other sum treats args as the instance
            // and byte passed by invoke.
            if (selectorA + selectorB == 1) {
                return hashBytes(args[0] as ByteArray)
            }
            val keyProvider = args[0] as KeyStreamProvider
            val modulus = args[1] as Byte
            // Branch trace: resultCounter starts at 1, so the first call gives a step of 96, which
            // is even and takes the remainder branch.
            val step = resultCounter + 95
            readCounter = step % 128
            val result = if (step % 2 == 0) {
                val value = dispatch(
                    arrayOf<Any?>(keyProvider.provider(4)), 282598450, -282598449,
                    System.currentTimeMillis().toInt()
                ) as Int
                ((value.toLong() and 0xffffffffL) % modulus).toInt()
            } else {
                val value = dispatch(
                    arrayOf<Any?>(keyProvider.provider(5)), 282598450, -282598449,
                    System.currentTimeMillis().toInt()
                ) as Int
                ((value.toLong() * 4294967295L) xor modulus.toLong()).toInt()
            }
            // Only the low eight bits of the result survive the conversion to Byte.
            return result.toByte()
        }

        /**
         * Reads the first four bytes as a little-endian int.
         */
        private fun hashBytes(bytes: ByteArray): Int {
            val step = readCounter + 113
            resultCounter = step % 128
            // This needs at least four bytes. Masking each byte with 0xFF stops sign extension, so
            // the bytes 01 00 00 80 give 0x80000001.
            val b0 = bytes[0].toInt() and 0xFF
            val b1 = (bytes[1].toInt() and 0xFF) shl 8
            val b2 = (bytes[2].toInt() and 0xFF) shl 16
            val b3 = (bytes[3].toInt() and 0xFF) shl 24
            val value = b0 or b1 or b2 or b3
            val next = readCounter + 13
            resultCounter = next % 128
            // Returns only when next is odd. With readCounter at 96, next is 109, so the value is
            // returned.
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }

        private fun readInt(bytes: ByteArray): Int {
            return dispatch(arrayOf<Any?>(bytes), 282598450, -282598449, System.currentTimeMillis().toInt()) as Int
        }
    }
}

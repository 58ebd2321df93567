package com.nordarex.tsdk.crypto

import java.security.SecureRandom

/** Random fill bytes for [Decoder]. */
object Magic {
    @JvmField
    val noise = Noise()

    class Noise {
        private val random = SecureRandom()

        fun nextByte(): Byte {
            val out = ByteArray(1)
            random.nextBytes(out)
            return out[0]
        }
    }
}

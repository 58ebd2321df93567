/*
 * Computes a keyed digest and its parameters by sending both public methods through one static
 * dispatch. dispatch folds its three integer arguments into one value with bitwise and multiply
 * terms, then calls buildScale when that value equals 1 and buildBytes otherwise. buildBytes keys
 * a StringDecoder11 with the chunk, writes the payload and copies out as many bytes as the
 * decoder's position reports. buildScale returns the DigestParameters that KeyedDigest.dispatch
 * yields for the instance.
 */
package com.nordarex.tsdk.crypto

/**
 * Computes a keyed digest of a payload with [MacEngine].
 */
class KeyedByteCipher : KeyedDigest {
    companion object {
        private var guardA = 1
        /**
         * No code in this class writes guardB, so it stays 0. buildBytes therefore sees 117 and
         * buildScale sees 7, and both are odd, so both return their result instead of throwing.
         */
        private var guardB = 0

        private fun buildBytes(args: Array<Any?>): Any? {
            args[0] as KeyedByteCipher
            val chunk = args[1] as ByteArray
            val payload = args[2] as ByteArray
            val mac = StringDecoder11(DefaultSource())
            StringDecoder11.dispatch(arrayOf<Any?>(mac, ByteChunk(chunk)), 1905339697, -1905339697, System.identityHashCode(mac))
            mac.write(payload, payload.size)
            // The output is sized to mac.position() after the payload write, and transfer copies
            // into that array.
            val output = ByteArray(mac.position())
            mac.transfer(output)

            val i = guardB + 117
            guardA = i % 128
            if (i % 2 != 0) {
                return output
            } else {
                throw NullPointerException()
            }
        }

        private fun buildScale(args: Array<Any?>): Any? {
            val cipher = args[0] as KeyedByteCipher
            val first = guardB + 81
            guardA = first % 128
            val parameters = KeyedDigest.dispatch(arrayOf<Any?>(cipher), -365150387, 365150387, System.currentTimeMillis().toInt()) as DigestParameters
            val i = guardB + 7
            guardA = i % 128
            if (i % 2 != 0) {
                return parameters
            } else {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val i3 = i.inv()
            val i4 = i1.inv()
            val i5 = i2.inv()
            return if (i * -209 + i1 * -209 + (i3 or i4).inv() * 210 + ((i4 or i5).inv() or (i3 or i2).inv()) * 210 + ((i or i4 or i2).inv() or (i1 or (i3 or i5)).inv()) * 210 != 1) buildBytes(args) else buildScale(args)
        }
    }

    override fun parameters(): DigestParameters {
        return KeyedByteCipher.dispatch(arrayOf<Any?>(this), 2108247892, -2108247891, System.identityHashCode(this)) as DigestParameters
    }

    override fun compute(chunk: ByteArray, payload: ByteArray): ByteArray {
        return KeyedByteCipher.dispatch(arrayOf<Any?>(this, chunk, payload), 1736023425, -1736023425, System.identityHashCode(this)) as ByteArray
    }
}

/*
 * Runs an authenticated block cipher over a whole byte array in one pass, behind encrypt and
 * decrypt entry points. Both call dispatch, which picks a branch from the sum of its first two
 * keys. encrypt lands in the else branch and decrypt in selectAndRun, and both re-enter dispatch
 * with a direction flag to reach crypt. The flag comes from the parity of the shared tick and
 * phase counters, not from an argument. tick must stay odd and phase even for encrypt to encrypt
 * and decrypt to decrypt, and every write in the file keeps that.
 */
package com.nordarex.tsdk.crypto

class Width {
    companion object {
        // Rolling state updated by every call.
        private var tick: Int = 1
        private var phase: Int = 0

        /**
         * Sets phase to tick + 77, that is 78, the even starting value the direction choices
         * depend on.
         */
        init {
            val current = tick
            val both = current and 0x4d
            val exclusive = (current or 0x4d) and both.inv()
            val doubled = both shl 1
            val next = (exclusive and doubled) + (exclusive or doubled)
            phase = next % 128
        }

        // Picks the operation from the first two keys; the third only adds noise.
        @JvmStatic
        fun dispatch(args: Array<Any?>, high: Int, low: Int, noise: Int): Any? {
            val notHigh = high.inv()
            val notLow = low.inv()
            // selector reduces to high + low regardless of noise. encrypt's keys give 0, crypt's
            // 1826624091 + -1826624090 give 1, and decrypt's give 2.
            val selector = high * 567 + low * -565 +
                ((notHigh or low).inv() or (notHigh or noise).inv()) * -566 +
                (high or notLow).inv() * 566 +
                (notHigh or notLow or noise).inv() * 566
            return when (selector) {
                1 -> crypt(args)
                2 -> selectAndRun(args)
                else -> {
                    val key = args[0] as ByteArray
                    val iv = args[1] as ByteArray
                    val current = phase
                    val both = current and 5
                    val either = (current xor 5) or both
                    // next is phase + 5, which is odd when phase is even, so this path passes true
                    // to crypt; from the initial phase 78, tick becomes 83.
                    val next = (both xor either) + ((either and both) shl 1)
                    tick = next % 128
                    val result = if (next % 2 == 0) {
                        dispatch(arrayOf<Any?>(false, key, iv), 1826624091, -1826624090,
                            System.currentTimeMillis().toInt())
                    } else {
                        dispatch(arrayOf<Any?>(true, key, iv), 1826624091, -1826624090,
                            System.currentTimeMillis().toInt())
                    }
                    result as ByteArray
                }
            }
        }

        private fun selectAndRun(args: Array<Any?>): Any? {
            val key = args[0] as ByteArray
            val iv = args[1] as ByteArray
            val current = tick
            // Equals tick + 63. With tick odd, next is even, so false goes to crypt and decrypt
            // runs the cipher in the reverse direction.
            val next = ((current and 0x3f.inv()) or (current.inv() and 0x3f)) - ((current and 0x3f) shl 1).inv() - 1
            phase = next % 128
            val result = if (next % 2 != 0) {
                dispatch(arrayOf<Any?>(true, key, iv), 1826624091, -1826624090, System.currentTimeMillis().toInt())
            } else {
                dispatch(arrayOf<Any?>(false, key, iv), 1826624091, -1826624090, System.currentTimeMillis().toInt())
            }
            val output = result as ByteArray
            val latest = tick
            val both = latest and 0x21
            // after is tick + 33, even for an odd tick, so the output is returned and phase stays
            // even.
            val after = both + ((latest xor 0x21) or both)
            phase = after % 128
            if (after % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return output
        }

        private fun crypt(args: Array<Any?>): Any? {
            // args[1] is the data to transform and args[2] the key material. The public methods'
            // first parameter is therefore the input, and their second holds the nonce and key.
            val forEncryption = args[0] as Boolean
            val input = args[1] as ByteArray
            val keyMaterial = args[2] as ByteArray
            // A new cipher is built on each call, so no cipher state carries across calls.
            // copyOfRange below throws IndexOutOfBoundsException if keyMaterial has fewer than 12
            // bytes.
            val cipher = AuthenticatedCipher(BlockEngine())
            // The first 12 bytes are the nonce; the key starts at offset 16.
            cipher.init(
                forEncryption,
                NonceParameters(
                    KeyParameters(keyMaterial, 16, keyMaterial.size - 16),
                    keyMaterial.copyOfRange(0, 12)
                )
            )
            val output = ByteArray(cipher.getOutputSize(input.size))
            val length = input.size
            cipher.finish(
                output,
                AuthenticatedCipher.dispatch(arrayOf<Any?>(cipher, input, 0, length, output), -198133167, 198133168, 0) as Int
            )
            val current = tick
            val both = current and 0x31
            val either = (current xor 0x31) or both
            // 2*(a or b) minus (a xor b) equals a + b, so phase becomes tick + 49. That is even
            // for an odd tick, for example 83 + 49 = 132, so the output is returned.
            val next = ((both or either) shl 1) - (either xor both)
            phase = next % 128
            if (next % 2 == 0) {
                return output
            }
            throw ArithmeticException("/ by zero")
        }

        private fun run(encrypt: Boolean, key: ByteArray, iv: ByteArray): ByteArray {
            return dispatch(arrayOf<Any?>(encrypt, key, iv), 1826624091, -1826624090,
                System.currentTimeMillis().toInt()) as ByteArray
        }

        @JvmStatic
        fun encrypt(key: ByteArray, iv: ByteArray): ByteArray {
            return dispatch(arrayOf<Any?>(key, iv), 1039438744, -1039438744,
                System.currentTimeMillis().toInt()) as ByteArray
        }

        @JvmStatic
        fun decrypt(key: ByteArray, iv: ByteArray): ByteArray {
            return dispatch(arrayOf<Any?>(key, iv), 1474315904, -1474315902,
                System.currentTimeMillis().toInt()) as ByteArray
        }
    }
}

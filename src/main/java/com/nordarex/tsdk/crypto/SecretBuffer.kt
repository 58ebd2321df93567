/*
 * Keeps one private byte array and routes load, hasData, wipe, derive and encryptWith through a
 * single dispatch. That dispatch selects its branch from code plus offset. load copies the
 * caller's bytes in, hasData reports whether any are held, and wipe overwrites them with random
 * bytes before dropping the array. derive and encryptWith both end in deriveBytes, which requires
 * loaded data. The companion's sequence and counter are shared by every instance and advance on
 * each call, and several paths throw depending on their parity.
 */
package com.nordarex.tsdk.crypto

import kotlin.random.Random

/**
 * Holds secret bytes that can be overwritten and cleared.
 */
class SecretBuffer {
    /**
     * Starts empty, so hasData is false and derivation fails until load runs.
     */
    private var buffer: ByteArray = ByteArray(0)

    companion object {
        private var sequence = 1
        private var counter = 0

        init {
            // With the starting sequence of 1, step is 88, which is even, so class initialization
            // passes and counter starts at 88.
            val step = sequence + 0x57
            counter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Picks the member to run from a value mixed out of the three codes.
        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, offset: Int, noise: Int): Any? {
            val mask = (code.inv() or offset).inv()
            val notOffset = offset.inv()
            val cleared = (code or notOffset).inv()
            // Weighting the bit terms this way sums to code plus offset per bit. Load's pair gives
            // -1959677757 + 1959677758 = 1 (copyIn), wipe's pair gives 3, hasData's pair gives 4,
            // and derive's pair gives 0.
            val selector = code * -523 + offset * 263 + (mask or cleared or (notOffset or noise).inv()) * 262 + cleared * -786 +
                (cleared or ((notOffset or noise.inv()).inv() or mask)) * 262
            return when (selector) {
                1 -> copyIn(args)
                2 -> deriveBytes(args)
                3 -> {
                    val secret = args[0] as SecretBuffer
                    val step = sequence + 7
                    counter = step % 128
                    // The old array is filled with random bytes before it is replaced, so it no
                    // longer holds the loaded values; hasData then returns false.
                    Random.nextBytes(secret.buffer)
                    secret.buffer = ByteArray(0)
                    counter = (sequence + 0x35) % 128
                    null
                }
                4 -> {
                    val secret = args[0] as SecretBuffer
                    val start = counter
                    sequence = (start + 0x41) % 128
                    // The branch returns whether bytes are held; the counter updates do not affect
                    // that result.
                    val empty = secret.buffer.isEmpty()
                    if (empty) {
                        sequence = (start + 0x4b) % 128
                        sequence = (start + 0x35) % 128
                    } else {
                        sequence = (start + 7) % 128
                    }
                    val current = sequence
                    if (!empty) {
                        counter = (current + 0x7d) % 128
                        true
                    } else {
                        counter = (current + 0x67) % 128
                        false
                    }
                }
                else -> {
                    val secret = args[0] as SecretBuffer
                    val input = args[1] as ByteArray?
                    val step = counter + 0x73
                    sequence = step % 128
                    // Both calls use codes that sum to 2, so either way deriveBytes runs. It
                    // discards the third value, so choosing 39 or 32 does not change the output.
                    val result = if (step % 2 == 0) {
                        dispatch(arrayOf<Any?>(secret, input, 39), 297546987, -297546985, 39)
                    } else {
                        dispatch(arrayOf<Any?>(secret, input, 32), 297546987, -297546985, 32)
                    }
                    val derived = result as ByteArray
                    sequence = (counter + 0x75) % 128
                    derived
                }
            }
        }

        private fun copyIn(args: Array<Any?>): Any? {
            val secret = args[0] as SecretBuffer
            val source = args[1] as ByteArray?
            counter = (sequence + 0x15) % 128
            // A null source throws here before the buffer is touched.
            val bytes = source!!
            // Copying keeps later changes to the caller's array from reaching the held bytes.
            secret.buffer = bytes.copyOf(bytes.size)
            val step = counter + 0x25
            sequence = step % 128
            // step is odd exactly when sequence was odd on entry, so load returns only then.
            if (step % 2 != 0) {
                return null
            }
            throw NullPointerException()
        }

        // Derives 32 bytes from the held secret and the given input; fails when nothing is held.
        private fun deriveBytes(args: Array<Any?>): Any? {
            val secret = args[0] as SecretBuffer
            val info = args[1] as ByteArray?
            (args[2] as Number).toInt()
            counter = (sequence + 95) % 128
            // A null input throws NullPointerException here, before the emptiness check.
            val input = info!!
            val empty: Boolean
            if (secret.buffer.isNotEmpty()) {
                counter = (sequence + 0x2f) % 128
                empty = false
            } else {
                val fallback = counter + 3
                sequence = fallback % 128
                counter = (sequence + 49) % 128
                empty = true
            }
            if (empty) {
                throw DescendantException()
            }
            val writer = CipherWriter(DefaultSource())
            // The held buffer and the input go in together with an empty third array, and one read
            // fills the 32 output bytes.
            writer.setInput(CipherKeys(secret.buffer, input, ByteArray(0)))
            val out = ByteArray(32)
            writer.read(out, 32)
            val finalStep = sequence + 0x79
            counter = finalStep % 128
            // On the non-empty path sequence is left alone, so a result is returned exactly when
            // sequence was odd on entry.
            if (finalStep % 2 == 0) {
                return out
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun derive(secret: SecretBuffer, input: ByteArray): ByteArray =
            dispatch(arrayOf<Any?>(secret, input), -765588093, 765588093, System.currentTimeMillis().toInt()) as ByteArray
    }

    fun wipe() { dispatch(arrayOf(this), 1310661840, -1310661837, System.identityHashCode(this)) }

    private fun encryptWith(key32: ByteArray, workingKeyId: Int): ByteArray =
        dispatch(arrayOf<Any?>(this, key32, workingKeyId), 297546987, -297546985, workingKeyId) as ByteArray

    fun load(key: ByteArray) { dispatch(arrayOf<Any?>(this, key), -1959677757, 1959677758, System.identityHashCode(this)) }

    fun hasData(): Boolean = dispatch(arrayOf(this), 2097142926, -2097142922, System.identityHashCode(this)) as Boolean
}

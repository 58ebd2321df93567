/*
 * Checks the size of byte input against inclusive bounds and reports the upper bound as its
 * length, which is also reachable through a static dispatch over an argument array.
 */
package com.nordarex.tsdk.crypto

open class ChannelReader(listener: ChangeListener, private val minLength: Int, private val limit: Int) : FocusableBase(listener) {
    // Both bounds set to -1 accept input of any length
    override fun accept(input: ByteArray): Boolean {
        // A single -1 still takes part in the range check: with minLength -1 and limit 10, sizes 0
        // to 10 pass.
        return if (minLength == -1 && limit == -1 || input.size >= minLength && input.size <= limit) 1 == 1 else false
    }

    final override fun length(): Int = limit
    companion object {
        @JvmStatic
        fun dispatch(bits: Array<Any?>, selector: Int, offset: Int, salt: Int): Any {
            return readLimit(bits)
        }

        private fun readLimit(bits: Array<Any?>): Int {
            // bits[0] must be a ChannelReader, and selector, offset and salt play no part in the
            // result.
            val animation = bits[0] as ChannelReader

            return animation.length()
        }
    }
}

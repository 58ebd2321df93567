/*
 * Wraps one background color and returns it through a static dispatch that ignores all of its
 * numbers.
 */
package com.nordarex.tsdk.crypto

class MarqueeRepeatLimit(private val backgroundColor: BackgroundColor) : TransactionCancelReason() {
    val background: BackgroundColor
        get() {
            return (dispatch(arrayOf(this), 0, 0, System.identityHashCode(this)) as BackgroundColor)
        }

    companion object {
        // Rolling counters kept modulo 128.
        private var phase: Int = 0
        private var turn: Int = 1
        private fun readBackground(parameters: Array<Any?>): Any {
            val limit: MarqueeRepeatLimit = (parameters[0] as MarqueeRepeatLimit)
            // Nothing in this class writes turn, so with turn at 1 every read leaves phase at 120,
            // and this path has no throw.
            val current = turn
            phase = (current + 0x13) % 128
            val backgroundColor: BackgroundColor = limit.backgroundColor
            phase = (current + 0x77) % 128
            return backgroundColor
        }

        @JvmStatic
        fun dispatch(parameters: Array<Any?>, key: Int, offset: Int, hash: Int): Any {
            // Every key maps to the same read.
            return readBackground(parameters)
        }
    }
}

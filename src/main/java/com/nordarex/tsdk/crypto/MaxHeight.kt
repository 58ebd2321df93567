/*
 * Models a height as either a stateless placeholder or a named value with an optional list of
 * handles. Named reads go through a static dispatch in which key 1 gives the label and any other
 * key gives the items. Both reads update counters shared by all Named instances, while Placeholder
 * keeps its own separate counters.
 */
package com.nordarex.tsdk.crypto

sealed class MaxHeight {
    object Placeholder : MaxHeight() {
        private var turn = 1
        private var phase = 0

        init {
            // Runs once, when the object is first used, and sets phase to 2.
            phase = (turn + 1) % 128
        }
    }

    class Named(private val label: String, private val items: List<TextSelectHandle>? = null) : MaxHeight() {
        val text: String
            get() = dispatch(arrayOf(this), 1, 0, System.identityHashCode(this)) as String

        @Suppress("UNCHECKED_CAST")
        val handles: List<TextSelectHandle>?
            get() = dispatch(arrayOf(this), 0, 0, System.identityHashCode(this)) as List<TextSelectHandle>?

        companion object {
            // Rolling counters kept modulo 128; their parity decides whether a read fails.
            private var turn = 1

            private var phase = 0

            // The sum of the first two numbers selects the field; the last one is not used.
            @JvmStatic
            fun dispatch(parameters: Array<Any?>, key: Int, offset: Int, hash: Int): Any? = when (key + offset) {
                1 -> readLabel(parameters[0] as Named)
                else -> readItems(parameters[0] as Named)
            }

            private fun readLabel(named: Named): String {
                // From phase 0, next is 97, which is odd, so the label is returned and turn
                // becomes 97.
                val next = phase + 0x61
                turn = next % 128
                val label = named.label
                if (next % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return label
            }

            private fun readItems(named: Named): List<TextSelectHandle>? {
                val current = turn
                phase = (current + 0x2f) % 128
                val items = named.items
                // From turn 1, next is 108, which is even, so the items are returned; they are
                // null when none were given.
                val next = current + 0x6b
                phase = next % 128
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return items
            }
        }
    }

}

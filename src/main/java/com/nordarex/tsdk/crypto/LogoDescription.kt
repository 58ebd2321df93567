/*
 * Holds three strings and serves each through a shared static dispatch, so every property read
 * goes through the companion and updates its counters. Key 2 yields firstText, key 1 tagText and
 * any other key hintText. The counters belong to the companion, so a read on one instance changes
 * what later reads on any instance see.
 */
package com.nordarex.tsdk.crypto

class LogoDescription(private val firstText: String, private val hintText: String, private val tagText: String) : OverScrollMode {
    val label: String
        get() {
            // Key 2 returns firstText, not a field named label.
            return (dispatch(arrayOf(this), 2, 0, System.identityHashCode(this)) as String)
        }
    val hint: String
        get() {
            return (dispatch(arrayOf(this), 0, 0, System.identityHashCode(this)) as String)
        }
    val tag: String
        get() {
            return (dispatch(arrayOf(this), 1, 0, System.identityHashCode(this)) as String)
        }
    companion object {
        // Rolling counters kept modulo 128; their parity decides whether a read fails.
        private var turn: Int = 1
        private var phase: Int = 0
        /**
         * Starting from turn 1, phase becomes 82 and next 199, which is odd, so hintText is
         * returned and turn becomes 71.
         */
        private fun readHint(parameters: Array<Any?>): Any {
            val description: LogoDescription = (parameters[0] as LogoDescription)
            phase = (turn + 0x51) % 128
            val hintText: String = description.hintText
            val next = phase + 0x75
            turn = next % 128
            if (next % 2 != 0) {
                return hintText
            }
            throw NullPointerException()
        }

        // The sum of the first two numbers selects the field; the last one is not used.
        @JvmStatic
        fun dispatch(parameters: Array<Any?>, key: Int, offset: Int, hash: Int): Any {
            return when (key + offset) {
                0x2 -> {
                    val description: LogoDescription = (parameters[0] as LogoDescription)
                    phase = (turn + 0x3f) % 128
                    val firstText: String = description.firstText
                    turn = (phase + 0xd) % 128
                    firstText
                }

                0x1 -> {
                    val description: LogoDescription = (parameters[0] as LogoDescription)
                    // With phase still at 0, next is 69, which is odd, so tagText is returned and
                    // turn becomes 69. The result depends on phase as earlier reads left it.
                    val next = phase + 0x45
                    turn = next % 128
                    val tagText: String = description.tagText
                    if (next % 2 == 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    tagText
                }

                else -> {
                    readHint(parameters)
                }
            }
        }
    }
}

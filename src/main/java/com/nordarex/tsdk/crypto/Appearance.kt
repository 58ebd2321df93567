/*
 * Holds a name, scroll mode, width and height fixed at construction, and serves each through a
 * getter that calls the shared dispatch with a per-property pair of codes. In dispatch the noise
 * terms cancel, so the selector is code plus offset with Int wraparound. Every reader also
 * advances the companion's sequence and counter, which all instances share. Some readers throw on
 * the wrong parity, so whether a read succeeds depends on the reads made before it.
 */
package com.nordarex.tsdk.crypto

class Appearance(private val nameValue: String, private val modeValue: OverScrollMode, private val widthValue: Int, private val heightValue: Int) {
    val height: Int
        get() = dispatch(arrayOf(this), 722276588, -722276587, System.identityHashCode(this)) as Int
    val width: Int
        get() = dispatch(arrayOf(this), -622969749, 622969749, System.identityHashCode(this)) as Int
    val mode: OverScrollMode
        get() = dispatch(arrayOf(this), -1417829341, 1417829344, System.identityHashCode(this)) as OverScrollMode
    val name: String
        get() = dispatch(arrayOf(this), -1848046857, 1848046859, System.identityHashCode(this)) as String

    companion object {
        private var sequence = 1
        private var counter = 0

        // Picks the member to run from a value mixed out of the three codes.
        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, offset: Int, noise: Int): Any? {
            val mixed = noise.inv() or code
            val selector = code * -494 + offset * -494 + (code or offset).inv() * -495 + mixed * 495 +
                ((code.inv() or offset.inv()).inv() or mixed.inv()) * 495
            // The mode pair sums to 3 and the name pair to 2.
            return when (selector) {
                1 -> readHeight(args)
                2 -> {
                    val appearance = args[0] as Appearance
                    // Name reads never throw; they only move both counters.
                    val step = counter + 15
                    val next = step % 128
                    sequence = next
                    val value = appearance.nameValue
                    counter = (next + 0x5d) % 128
                    value
                }
                3 -> readMode(args)
                else -> readWidth(args)
            }
        }

        // The counters steer the checks; a wrong parity ends in an exception.
        private fun readMode(args: Array<Any?>): Any? {
            val appearance = args[0] as Appearance
            val step = sequence + 13
            counter = step % 128
            val mode = appearance.modeValue
            // step is even exactly when sequence is odd, so mode reads succeed only on an odd
            // sequence; from the starting 1, step is 14 and the read returns.
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return mode
        }

        private fun readWidth(args: Array<Any?>): Any? {
            val appearance = args[0] as Appearance
            val step = (sequence + 31) % 128
            counter = step
            val width = appearance.widthValue
            val next = step + 0x39
            sequence = next % 128
            // next is odd exactly when step is even; from sequence 1, step is 32 and next is 89,
            // so the first width read returns and leaves sequence at 89.
            if (next % 2 != 0) {
                return width
            }
            throw NullPointerException()
        }

        private fun readHeight(args: Array<Any?>): Any? {
            val appearance = args[0] as Appearance
            val step = (counter + 0x7d) % 128
            sequence = step
            val height = appearance.heightValue
            val next = step + 0x65
            counter = next % 128
            // This passes only when counter is even. From counter 0, step is 125 and next is 226,
            // so the first height read returns and leaves counter at 98.
            if (next % 2 == 0) {
                return height
            }
            throw NullPointerException()
        }
    }
}

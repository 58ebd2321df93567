/*
 * Keeps four ClickTarget values and returns each one through a single static dispatcher in the
 * companion. Each getter wraps the instance in a one-element array and passes two integers whose
 * sum picks the accessor. Every accessor reads state[0] back as ClickTargets. The accessors update
 * two counters held in the companion, so all instances share that state.
 */
package com.nordarex.tsdk.crypto

class ClickTargets(
    private val x: ClickTarget,
    private val y: ClickTarget,
    private val z: ClickTarget,
    private val w: ClickTarget,
) {
    companion object {
        // Access counters; their parity keeps the throwing branches below from running
        private var counter = 1
        /**
         * counter starts odd, and every update adds an even total mod 128, which keeps its parity.
         * Starting from 1, pickX leaves it at 115 and pickW leaves it at 97.
         */
        private var lastCounter = 0

        // Picks the accessor from the sum of the first two arguments
        fun dispatch(state: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            // The sums are 1 for getX, 2 for getY and 3 for getZ. For getW, 1564105078 plus
            // -1564105078 is 0, which reaches the else branch.
            return when (first + second) {
                1 -> pickX(state)
                2 -> pickY(state)
                3 -> pickZ(state)
                else -> pickW(state)
            }
        }

        private fun pickX(state: Array<Any?>): Any? {
            val targets = state[0] as ClickTargets
            lastCounter = (counter + 5) % 128
            val target = targets.x
            counter = (lastCounter + 109) % 128
            return target
        }

        private fun pickY(state: Array<Any?>): Any? {
            val targets = state[0] as ClickTargets
            val i = counter + 71
            lastCounter = i % 128
            val target = targets.y
            // While counter is odd, i is odd plus 71 and so even, and this branch is skipped.
            // pickY never writes counter.
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return target
        }

        private fun pickZ(state: Array<Any?>): Any? {
            val targets = state[0] as ClickTargets
            lastCounter = (counter + 27) % 128
            val target = targets.z
            counter = (lastCounter + 101) % 128
            return target
        }

        private fun pickW(state: Array<Any?>): Any? {
            val targets = state[0] as ClickTargets
            val i = counter + 17
            lastCounter = i % 128
            val target = targets.w
            val next = lastCounter + 79
            counter = next % 128
            // lastCounter is counter plus 17 mod 128, which is even while counter is odd, so next
            // is that plus 79 and odd, and nothing is thrown.
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return target
        }
    }

    fun getX() = dispatch(arrayOf<Any?>(this), -616136418, 616136419, System.identityHashCode(this)) as ClickTarget
    fun getY() = dispatch(arrayOf<Any?>(this), -1861015078, 1861015080, System.identityHashCode(this)) as ClickTarget
    fun getZ() = dispatch(arrayOf<Any?>(this), 1298897428, -1298897425, System.identityHashCode(this)) as ClickTarget
    fun getW() = dispatch(arrayOf<Any?>(this), 1564105078, -1564105078, System.identityHashCode(this)) as ClickTarget
}

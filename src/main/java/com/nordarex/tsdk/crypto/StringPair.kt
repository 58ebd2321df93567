package com.nordarex.tsdk.crypto

class StringPair(
    private val first: String,
    private val second: String
) : TagBase() {

    val firstValue: String
        get() = dispatch(
            arrayOf(this),
            1050985363,
            -1050985363,
            System.identityHashCode(this)
        ) as String

    val secondValue: String
        get() = dispatch(
            arrayOf(this),
            -1926490547,
            1926490548,
            System.identityHashCode(this)
        ) as String

    companion object {
        private var guard = 1
        private var counter = 0

        // The seed expression reduces to seed1 + seed2: a sum of 1 selects the second value, anything else the first.
        @JvmStatic
        fun dispatch(os: Array<Any?>, seed1: Int, seed2: Int, seed3: Int): Any? {
            val inverted = seed2.inv()
            val excluded = (inverted or seed1 or seed3).inv()
            // With 1050985363 and -1050985363 the sum is 0, which selects first. With -1926490547
            // and 1926490548 the sum is 1, which selects second.
            val result: Any?
            if (seed1 * 477 + seed2 * -475 + ((seed1.inv() or seed2).inv() or excluded) * -476 +
                excluded * 952 + (seed1 or (inverted or seed3.inv())).inv() * 476 != 1
            ) {
                val relative = os[0] as StringPair
                val current = counter
                val low = current and 1
                guard = ((((current xor 1) or low) shl 1) - (low.inv() and (current or 1))) % 128
                result = relative.first
                guard = (((((current xor 0x1b) or (current and 0x1b)) shl 1) -
                    (-((current.inv() and 0x1b) or (current and 0x1b.inv()))).inv()) - 1) % 128
            } else {
                result = mirror(os)
            }
            return result
        }

        private fun mirror(os: Array<Any?>): Any? {
            val relative = os[0] as StringPair
            val current = counter
            guard = (current + 117) % 128
            val result = relative.second
            // With counter at its initial 0, next is 49, which is odd, so the second value is
            // returned instead of throwing.
            val next = current + 50 - 1
            guard = next % 128
            if (next % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
    }
}

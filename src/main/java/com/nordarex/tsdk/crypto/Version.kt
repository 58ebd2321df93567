/*
 * Wraps two byte arrays and two UUIDs, each read only through a getter that passes this instance
 * and two keys to the companion's dispatch. dispatch adds the keys to pick a reader. Each reader
 * steps the shared tick and phase counters before returning its field. tick is only ever set to
 * phase plus an odd number, and phase to tick plus an odd number, starting from phase 0 and tick
 * 1, so tick stays odd, phase stays even, and no reader reaches its throw.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

class Version(first: ByteArray, second: UUID, third: ByteArray, fourth: UUID) {
    private val first: ByteArray = first
    private val second: UUID = second
    private val third: ByteArray = third
    private val fourth: UUID = fourth

    fun getFourth(): UUID {
        return dispatch(arrayOf<Any?>(this), 109767422, -109767420, System.identityHashCode(this)) as UUID
    }

    fun getThird(): ByteArray {
        return dispatch(arrayOf<Any?>(this), 1658714823, -1658714822, System.identityHashCode(this)) as ByteArray
    }

    fun getSecond(): UUID {
        return dispatch(arrayOf<Any?>(this), -841893188, 841893188, System.identityHashCode(this)) as UUID
    }

    fun getFirst(): ByteArray {
        return dispatch(arrayOf<Any?>(this), -437328474, 437328477, System.identityHashCode(this)) as ByteArray
    }

    companion object {
        // Rolling state updated by every accessor.
        private var phase: Int = 0
        private var tick: Int = 1

        // Picks the field accessor from the first two keys; the third only adds noise.
        @JvmStatic
        fun dispatch(args: Array<Any?>, high: Int, low: Int, noise: Int): Any? {
            val notHigh = high.inv()
            val notNoise = noise.inv()
            // The terms cancel bit by bit, so selector equals high + low for any noise. getThird
            // sums to 1, getFourth to 2 and getFirst to 3, and getSecond's sum of 0 takes the else
            // branch.
            val selector = high * 784 + low * -782 + low.inv() * -783 +
                (notHigh or notNoise or low).inv() * -783 +
                (notHigh or (low or notNoise).inv()) * 783
            return when (selector) {
                1 -> readThird(args)
                2 -> readFourth(args)
                3 -> readFirst(args)
                else -> readSecond(args)
            }
        }

        private fun readFirst(args: Array<Any?>): Any? {
            val version = args[0] as Version
            val current = phase
            // 2*(phase or 0xb) minus (phase xor 0xb) equals phase + 11; from phase 0, tick becomes
            // 11, which is odd.
            val next = ((current or 0xb) shl 1) - (current xor 0xb)
            val nextTick = next % 128
            tick = nextTick
            val first = version.first
            if (next % 2 != 0) {
                // Reduces to tick + 63, so on a first call phase goes from 0 to 74 and stays even.
                val after = (nextTick xor 0x3f) - ((nextTick and 0x3f) shl 1).inv() - 1
                phase = after % 128
                return first
            }
            throw NullPointerException()
        }

        private fun readSecond(args: Array<Any?>): Any? {
            val version = args[0] as Version
            val current = tick
            val both = current and 0x2f
            val either = (current xor 0x2f) or both
            // Equals tick + 47, which gives an even phase while tick is odd.
            val next = (both xor either) + ((either and both) shl 1)
            val nextPhase = next % 128
            phase = nextPhase
            val second = version.second
            val widened = nextPhase or 0x51
            val doubled = widened shl 1
            val negated = -((nextPhase and 0x51).inv() and widened)
            // doubled and negated add up to phase + 81, so an even phase makes after odd and
            // second is returned.
            val after = (doubled and negated) + (negated or doubled)
            tick = after % 128
            if (after % 2 != 0) {
                return second
            }
            throw NullPointerException()
        }

        private fun readThird(args: Array<Any?>): Any? {
            val version = args[0] as Version
            val current = tick
            // phase becomes tick + 41. An odd tick makes next even, which is the returning case
            // here, the reverse of the other readers.
            val next = ((current and 0x29.inv()) or (current.inv() and 0x29)) + ((current and 0x29) shl 1)
            phase = next % 128
            val third = version.third
            if (next % 2 == 0) {
                return third
            }
            throw NullPointerException()
        }

        private fun readFourth(args: Array<Any?>): Any? {
            val version = args[0] as Version
            val current = phase
            val both = current and 0x4f
            val either = (current xor 0x4f) or both
            // next is phase + 79, which is odd while phase is even, so the throw is skipped.
            val next = (both xor either) + ((either and both) shl 1)
            tick = next % 128
            val fourth = version.fourth
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return fourth
        }
    }
}

/*
 * Wraps a key and a byte array as a value object whose equals and hashCode compare the array by
 * content rather than by reference. Two instances with equal keys and equal array contents are
 * therefore equal and hash alike. Both overrides pass through dispatch, where the selector works
 * out to x + y. hashCode's constants sum to 1 and equals' constants sum to 0, and any sum other
 * than 1 is routed to equalsOf.
 */
package com.nordarex.tsdk.crypto

import java.util.Arrays

/**
 * Pairs a key with a byte array; equality and hash code cover both.
 */
internal class KeyedBytes<I>(
    private val key: I,
    private val bytes: ByteArray,
) {
    override fun hashCode(): Int = dispatch(arrayOf<Any?>(this), 1085560651, -1085560650, System.identityHashCode(this)) as Int

    override fun equals(other: Any?): Boolean = dispatch(arrayOf<Any?>(this, other), 2140515230, -2140515230, System.identityHashCode(this)) as Boolean

    /**
     * Gives the companion access to Any's identity equality for comparisons with values that are
     * not KeyedBytes.
     */
    private fun superEquals(other: Any?): Boolean = super.equals(other)

    companion object {
        // Rotating counters; an unexpected parity raises an exception.
        private var tick = 0
        private var tock = 1

        // Selects equality or hash code from the three arguments.
        @JvmStatic
        fun dispatch(os: Array<Any?>, x: Int, y: Int, z: Int): Any? {
            return if (x * 221 + y * -219 + ((x and y) or (z.inv() or x or y).inv()) * 220 + ((z.inv() or y).inv() or x) * -440 + (x or y or z) * 220 != 1) {
                equalsOf(os)
            } else {
                hashOf(os)
            }
        }

        private fun equalsOf(os: Array<Any?>): Any? {
            val siblingSection = os[0] as KeyedBytes<*>
            val other = os[1]
            val start = tick
            // With tick even, first is odd; for example tick 0 gives first 3 and tock 3. Every
            // path below also leaves tick even and tock odd.
            val first = start + 3
            tock = first % 128
            if (first % 2 == 0) {
                69 / 0
            }
            if (other !is KeyedBytes<*>) {
                val result = siblingSection.superEquals(other)
                tick = (tock + 79) % 128
                return result
            }
            tock = (start + 51) % 128
            // Keys compare with equals, so two null keys match, and the arrays must then match
            // element by element.
            if (siblingSection.key == other.key) {
                val next = tock + 121
                tick = next % 128
                if (next % 2 != 0) {
                    Arrays.equals(siblingSection.bytes, other.bytes)
                    throw NullPointerException()
                }
                if (Arrays.equals(siblingSection.bytes, other.bytes)) {
                    val last = tock + 125
                    tick = last % 128
                    if (last % 2 != 0) {
                        41 / 0
                    }
                    return true
                }
            }
            val last = tick + 75
            tock = last % 128
            if (last % 2 == 0) {
                41 / 0
            }
            return false
        }

        private fun hashOf(os: Array<Any?>): Any? {
            val source = os[0] as KeyedBytes<*>
            val first = tock + 1
            tick = first % 128
            val key = source.key
            var result = 0
            if (key == null) {
                tock = (tick + 23) % 128
            } else {
                val next = tick + 85
                tock = next % 128
                result = key.hashCode()
                if (next % 2 == 0) {
                    61 / 0
                }
            }
            // A null key contributes 0, so the hash is 31 * keyHash + Arrays.hashCode(bytes),
            // which matches the fields that equalsOf compares.
            val combined = 31 * result + Arrays.hashCode(source.bytes)
            tock = (tick + 35) % 128
            return combined
        }
    }
}

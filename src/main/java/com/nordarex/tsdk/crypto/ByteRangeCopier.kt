/*
 * A property delegate that maps a fixed inclusive index range of a buffer's backing byte array.
 * Reads return a copy of that range and writes copy a source array into it, with the source
 * indexed from zero. Both operators pack their arguments into an array and route through the
 * companion's dispatch, which picks the path from the sum of the first two keys. The companion
 * counters are shared by every instance.
 */
package com.nordarex.tsdk.crypto

import kotlin.ranges.IntRange
import kotlin.reflect.KProperty

class ByteRangeCopier(private val start: Int, private val end: Int) {

    /**
     * The keys sum to 0, so dispatch takes the copy path.
     */
    operator fun setValue(buffer: ByteBufferBase, property: KProperty<*>, bytes: ByteArray) {
        dispatch(arrayOf(this, buffer, property, bytes), 1713785743, -1713785743, System.identityHashCode(this))
    }

    /**
     * The keys sum to 1, so dispatch returns a slice of the range.
     */
    operator fun getValue(buffer: ByteBufferBase, property: KProperty<*>): ByteArray {
        return dispatch(arrayOf(this, buffer, property), -54464505, 54464506, System.identityHashCode(this)) as ByteArray
    }

    companion object {

        // Rolling counters; their parity decides between the live path and a decoy one
        private var stateA = 1

        /**
         * Only copyInto assigns this, and it always stores an even value, so it stays even from
         * its start at 0.
         */
        private var stateB = 0

        // Keys summing to 1 read the range, any other keys write it
        @JvmStatic
        fun dispatch(args: Array<Any?>, i1: Int, i2: Int, i3: Int): Any? =
            if (i1 + i2 != 1) copyInto(args) else slice(args)

        private fun slice(args: Array<Any?>): Any? {
            val copier = args[0] as ByteRangeCopier
            val buffer = args[1] as ByteBufferBase
            args[2] as KProperty<*>
            // The range is inclusive: start 2 and end 5 give the 4 bytes at indices 2 to 5.
            val result = (BufferBytes.dispatch(arrayOf(buffer), 1443891950, -1443891950, System.identityHashCode(buffer)) as ByteArray)
                .sliceArray(IntRange(copier.start, copier.end))
            // With stateB even, the step is odd, so the slice is returned.
            val step = stateB + 37
            stateA = step % 128
            if (step % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        private fun copyInto(args: Array<Any?>): Any? {
            val copier = args[0] as ByteRangeCopier
            val buffer = args[1] as ByteBufferBase
            args[2] as KProperty<*>
            val bytes = args[3] as ByteArray
            // The range is inclusive, so bytes needs at least end - start + 1 elements.
            val iterator = IntRange(copier.start, copier.end).iterator()
            stateA = (stateB + 109) % 128
            while (iterator.hasNext()) {
                val step = stateB + 117
                stateA = step % 128
                val index = iterator.nextInt()
                // The backing array is fetched again for each index.
                val target = BufferBytes.dispatch(arrayOf(buffer), 1443891950, -1443891950, System.identityHashCode(buffer)) as ByteArray
                if (step % 2 == 0) {
                    target[index] = bytes[index / copier.start]
                } else {
                    // Source bytes are offset by start: with start 4, index 6 reads bytes[2].
                    target[index] = bytes[index - copier.start]
                }
                stateA = (stateB + 91) % 128
            }
            // stateA is odd here after the loop or the empty-range setup, so last is even and null
            // is returned.
            val last = stateA + 9
            stateB = last % 128
            if (last % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }

    }

}

/*
 * Holds a byte array, a one-byte tag and a list of labels behind three getters, each routed
 * through a static dispatch that gets the instance in args[0]. The readers pass two shared
 * counters back and forth. readData sets primaryState from secondaryState, while readTag and
 * readLabels set secondaryState from primaryState. Each reader returns its field only when the
 * counter it reads has the expected parity. From the start values 1 and 0, primaryState stays odd
 * and secondaryState stays even.
 */
package com.nordarex.tsdk.crypto

class PrimaryItem(private val data: ByteArray, private val tag: Byte, private val labels: List<String>) {

    @Suppress("UNCHECKED_CAST")
    fun getLabels(): List<String> =
        dispatch(arrayOf<Any?>(this), -1196416233, 1196416233, System.identityHashCode(this)) as List<String>

    fun getTag(): Byte =
        dispatch(arrayOf<Any?>(this), 2085652139, -2085652137, System.identityHashCode(this)) as Byte

    fun getData(): ByteArray =
        dispatch(arrayOf<Any?>(this), 1918215068, -1918215067, System.identityHashCode(this)) as ByteArray

    companion object {
        private var primaryState = 1
        private var secondaryState = 0

        // Picks the accessor from the mixed selector arguments: 1 reads the data, 2 the tag, anything else the labels.
        @JvmStatic
        fun dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any {
            val notAOrB = a.inv() or b
            val notC = c.inv()
            val selector = a * 141 + b * -279 + (b or c) * 140 + (notAOrB.inv() or (notC or b).inv()) * -280 +
                ((a or notC).inv() or (b.inv() or a).inv() or (notAOrB or c).inv()) * 140
            return if (selector != 1) {
                if (selector != 2) readLabels(args) else readTag(args)
            } else {
                readData(args)
            }
        }

        private fun readData(args: Array<Any?>): Any {
            val item = args[0] as PrimaryItem
            val state = secondaryState
            // sum is secondaryState + 0x71. From 0 that is 113, which is odd, so the data is
            // returned and primaryState becomes 113.
            val sum = ((state or 0x71) shl 1) - (state xor 0x71)
            primaryState = sum % 128
            if (sum % 2 != 0) {
                val value = item.data
                System.identityHashCode(item)
                System.identityHashCode(item)
                return value
            }
            throw NullPointerException()
        }

        private fun readTag(args: Array<Any?>): Any {
            val item = args[0] as PrimaryItem
            val state = primaryState
            val sum = (state and 0x42) + (state or 0x42)
            // next works out to primaryState + 65, for example 113 + 66 - 1 = 178, stored as 50.
            // An even next returns the tag, and an odd primaryState always gives an even next.
            val next = sum.inv() + ((sum and 0.inv()) shl 1)
            secondaryState = next % 128
            val even = if (next % 2 != 0) 0 else 1
            val value = item.tag
            if (even != 1) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

        private fun readLabels(args: Array<Any?>): Any {
            val item = args[0] as PrimaryItem
            val sum = primaryState + 72
            // next works out to primaryState + 71, so an odd primaryState gives an even next and
            // the labels are returned.
            val next = ((sum or -1) shl 1) - sum.inv()
            secondaryState = next % 128
            val odd = if (next % 2 != 0) 1 else 0
            val value = item.labels
            if (odd != 1) {
                return value
            }
            throw NullPointerException()
        }
    }
}

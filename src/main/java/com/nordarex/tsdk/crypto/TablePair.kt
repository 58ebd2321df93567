/*
 * Holds a pair of a byte-array table and a byte array, which value returns by passing this
 * instance to a static helper.
 */
package com.nordarex.tsdk.crypto

class TablePair(
    private val pair: Pair<Array<ByteArray>, ByteArray>
) : OverScrollMode {

    companion object {
        @JvmStatic
        private fun pairOf(objectRef: Array<Any?>): Any {
            // Only the first element is read, and it must be a TablePair or the cast throws.
            val localRef = (objectRef.first() as TablePair)
            return localRef.pair
        }
    }

    val value: Pair<Array<ByteArray>, ByteArray>
        get() = this@TablePair.run {
            TablePair.pairOf(arrayOf(this)) as Pair<Array<ByteArray>, ByteArray>
        }
}

/*
 * Returns one of two stored strings through a static dispatcher that sums two int arguments; label
 * and describe each wrap the instance in an array and pass a fixed pair whose sum picks the text.
 */
package com.nordarex.tsdk.crypto

class TiledText(private val primary: String, private val secondary: String) {
    companion object {
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun pick(arr: Array<Any?>, p1: Int, d: Int, h: Int): Any =
            // a sum of 1 selects the secondary text
            if (p1 + d != 1) primaryOf(arr) else secondaryOf(arr)

        private fun primaryOf(arr: Array<Any?>): Any = (arr[0] as TiledText).primary
        private fun secondaryOf(arr: Array<Any?>): Any = (arr[0] as TiledText).secondary
    }

    fun label(): String {
        // These sum to 0, so pick returns the primary text.
        val key = -1777945637
        val arg = 1777945637
        val h = System.identityHashCode(this)
        return pick(arrayOf<Any?>(this), key, arg, h) as String
    }

    fun describe(): String {
        // These sum to 1, so pick returns the secondary text.
        val key = -845704902
        val arg = 845704903
        val h = System.identityHashCode(this)
        return pick(arrayOf<Any?>(this), key, arg, h) as String
    }
}

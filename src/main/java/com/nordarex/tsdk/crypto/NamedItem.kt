package com.nordarex.tsdk.crypto

/**
 * Base is constructed with null.
 */
public class NamedItem(private val name: String) : Base(null) {
    public fun name(): String {
        return dispatch(arrayOf<Any?>(this), 1167776123, -1167776123, System.identityHashCode(this)) as String
    }

    public companion object {
        @JvmStatic
        public fun dispatch(args: Array<Any?>, selector: Int, salt: Int, callSiteHash: Int): Any? {
            // selector, salt and callSiteHash are ignored, and body always runs.
            return this.body(args)
        }

        @JvmStatic
        private fun body(args: Array<Any?>): Any? {
            val item = NamedItem::class.java.cast(args[0])
            val b = stateB
            val low = b and 0x29
            val high = (b xor 0x29) or low
            // sum is stateB + 0x29. With stateB 0 that is 41, which is odd, so the name is
            // returned.
            val sum = (low xor high) + ((high and low) shl 1)
            stateA = sum % 128
            val name = item.name
            if (sum % 2 != 0) {
                return name
            }
            throw NullPointerException()
        }

        @JvmStatic
        private var stateA: Int = 1

        @JvmStatic
        private var stateB: Int = 0
    }
}

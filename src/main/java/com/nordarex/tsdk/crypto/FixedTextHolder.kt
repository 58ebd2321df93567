/*
 * Hands back a stored string through the static textOf routine, whose arithmetic only updates the
 * companion's stateE counter. Both text() and TextLookup2's holder route end in textOf.
 */
package com.nordarex.tsdk.crypto

/** [TextSource] backed by a fixed string. */
class FixedTextHolder(private val value: String) : TextSource {
    override fun text(): String = textOf(arrayOf<Any?>(this), -761959610, 761959610, System.identityHashCode(this)) as String
    companion object {
private var stateE = 0
private var stateF = 1

        /**
         * Ignores the three Int keys and returns the holder's string through text(), which calls
         * textOf.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selectorPart: Int, selectorRest: Int, identityHash: Int): Any? =
            (args[0] as FixedTextHolder).text()

        @JvmStatic
        fun textOf(os: Array<Any?>, i: Int, i2: Int, i3: Int): Any? {
            val holder = os[0] as FixedTextHolder
            // stateF is only ever read, so it stays 1. That makes i4 equal 1 + 83 = 84, which is
            // even, so stateE becomes 84 and the division branch is skipped.
            val sa = stateF
            val i = sa xor 0x53
            val i2 = ((sa and 0x53) or i) shl 1
            val i3 = -i
            val i4 = ((i2 or i3) shl 1) - (i3 xor i2)
            stateE = i4 % 128
            val i5 = if (i4 % 2 != 0) 48 else 8
            val value = holder.value
            if (i5 != 8) {
                try {
                    val i6 = 37 / 0
                } catch (e: Throwable) {
                    throw e
                }
            }

            // This sum is stateF + 0x67, so 1 + 103 = 104. Being even, it skips the exception
            // branch and the stored string is returned.
            val i6 = sa xor 0x67
            val i7 = (sa and 0x67) shl 1
            val i8 = (i6 xor i7) + ((i7 and i6) shl 1)
            stateE = i8 % 128
            if (i8 % 2 != 0) {
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    throw e
                }
            }
            return value
        }
    }
}

/*
 * Keeps a suffix and a seed on top of a BaseScheme and serves both through the static
 * positionSpacing router. Each getter calls positionSpacing with the instance in a one-element
 * array, two fixed constants and its identity hash. A selector of 1 sends the call to
 * gammaMixAmount for the suffix, and any other value returns the seed. Companion counters shared
 * by all instances are stepped mod 128 on each read, and on the suffix path their parity decides
 * whether the read returns or throws.
 */
package com.nordarex.tsdk.crypto

public class SuffixedScheme(
    sourceKind: String,
    suffix: String,
    seed: Long,
) : BaseScheme(sourceKind, null) {
    private val suffixValue: String = suffix
    private val seedValue: Long = seed

    public val seed: Long
        get() = positionSpacing(arrayOf<Any?>(this), 1846637700, -1846637700, System.identityHashCode(this)) as Long

    public val suffix: String
        get() = positionSpacing(arrayOf<Any?>(this), -1348197386, 1348197387, System.identityHashCode(this)) as String

    public companion object {
        private var previousIndicator: Int = 0
        private var ColorSensitive: Int = 1

        /** Returns the seed or, for the selector value 1, the suffix of the scheme in slot 0 of [androidRToken]. */
        @JvmStatic
        public fun positionSpacing(androidRToken: Array<Any?>, tabBarStrength: Int, streamingContext: Int, crossfadeTargetAlpha: Int): Any? {
            val notStreaming = streamingContext.inv()
            val notTarget = crossfadeTargetAlpha.inv()
            val mixed = (notTarget or tabBarStrength).inv()
            // The bitwise terms fold the three arguments into one selector. With all three zero it
            // is 0, and with only tabBarStrength set to 1 it is 1.
            val selector = tabBarStrength * -711 + streamingContext * 713 +
                ((notStreaming or tabBarStrength).inv() or mixed) * -712 +
                ((tabBarStrength or streamingContext or crossfadeTargetAlpha).inv() or (notStreaming or notTarget or tabBarStrength).inv()) * -712 +
                (notStreaming or mixed) * 712
            if (selector != 1) {
                val scheme = androidRToken[0] as SuffixedScheme
                val counter = ColorSensitive
                // Each step sets previousIndicator to ColorSensitive plus a constant (0x79, then
                // 0x33) mod 128, so only the second result is kept.
                val n = ((counter or 0x79) shl 1) - (counter xor 0x79)
                previousIndicator = n % 128
                val result = scheme.seedValue
                val m = (counter xor 0x33) - ((counter and 0x33) shl 1).inv() - 1
                previousIndicator = m % 128
                return result
            }
            return gammaMixAmount(androidRToken)
        }

        private fun gammaMixAmount(androidRToken: Array<Any?>): Any? {
            val scheme = androidRToken[0] as SuffixedScheme
            val o9 = previousIndicator + 73
            val counter = o9 % 128
            ColorSensitive = counter
            val result = scheme.suffixValue
            val low = counter and 0x3b
            val high = (counter or 0x3b) and low.inv()
            val doubled = low shl 1
            // next equals counter + 59, because the xor part plus twice the and part is the sum.
            // For example, previousIndicator 0 gives counter 73 and next 132, which is even, so
            // the suffix is returned and previousIndicator becomes 4.
            val next = (high and doubled) + (doubled or high)
            previousIndicator = next % 128
            if (next % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
    }
}

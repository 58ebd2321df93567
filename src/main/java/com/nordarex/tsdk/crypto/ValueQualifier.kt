/*
 * Holds a title, a list of Binding pages, string tags, card schemes and a code, and exposes each
 * only through a getter that calls the companion's dispatch with this instance and two keys.
 * dispatch adds the two keys to choose a reader. The reader steps the tick and phase counters and
 * returns its field, or throws if a counter has the wrong parity. The counters live in the
 * companion, so all instances and threads share them without locking. Every write keeps tick odd
 * and phase even, so the returning branch is the one taken.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.CardScheme

class ValueQualifier(
    private val title: String,
    private val pages: List<Binding>,
    private val tags: List<String>,
    private val schemes: List<CardScheme>,
    private val code: String
) {
    fun getCode(): String {
        return dispatch(arrayOf<Any?>(this), -2132289394, 2132289395, System.identityHashCode(this)) as String
    }

    @Suppress("UNCHECKED_CAST")
    fun getSchemes(): List<CardScheme> {
        return dispatch(arrayOf<Any?>(this), -947256787, 947256791, System.identityHashCode(this)) as List<CardScheme>
    }

    @Suppress("UNCHECKED_CAST")
    fun getTags(): List<String> {
        return dispatch(arrayOf<Any?>(this), 1362809149, -1362809146, System.identityHashCode(this)) as List<String>
    }

    @Suppress("UNCHECKED_CAST")
    fun getPages(): List<Binding> {
        return dispatch(arrayOf<Any?>(this), 1374914677, -1374914675, System.identityHashCode(this)) as List<Binding>
    }

    fun getTitle(): String {
        return dispatch(arrayOf<Any?>(this), 1820793430, -1820793430, System.identityHashCode(this)) as String
    }

    companion object {
        // Rolling state updated by every accessor.
        private var tick: Int = 1
        /**
         * phase starts even and tick starts odd. Only readTags writes phase, as (tick + 105) mod
         * 128, and every other write goes to tick as phase plus an odd constant, so the parity of
         * each counter never changes.
         */
        private var phase: Int = 0

        // Picks the field accessor from the first two keys; the third only adds noise.
        @JvmStatic
        fun dispatch(args: Array<Any?>, high: Int, low: Int, noise: Int): Any? {
            val notHigh = high.inv()
            val notNoise = noise.inv()
            val notLow = low.inv()
            val highOrNotNoise = high or notNoise
            // The bitwise terms cancel bit by bit, so selector always equals high + low, whatever
            // noise is; for getTitle, 1820793430 + -1820793430 gives 0.
            val selector = high * 905 + low * -903 +
                ((notHigh or noise).inv() or (notNoise or low).inv()) * -1808 +
                ((highOrNotNoise or low).inv() or (notHigh or notLow or noise).inv()) * 904 +
                (highOrNotNoise.inv() or ((low or notHigh).inv() or (noise or notLow).inv())) * 904
            // The key sums per getter are getCode 1, getPages 2, getTags 3 and getSchemes 4;
            // getTitle's sum of 0 falls to the else branch.
            return when (selector) {
                1 -> readCode(args)
                2 -> readPages(args)
                3 -> readTags(args)
                4 -> readSchemes(args)
                else -> readTitle(args)
            }
        }

        private fun readTitle(args: Array<Any?>): Any? {
            val qualifier = args[0] as ValueQualifier
            val current = phase
            val both = current and 0x67
            val shifted = ((current xor 0x67) or both) shl 1
            val negated = -((current or 0x67) and both.inv())
            // shifted + negated is 2*(phase or 0x67) minus (phase xor 0x67), which equals phase +
            // 103. From phase 0 this gives 103, which is odd, so title is returned.
            val next = (shifted xor negated) + ((negated and shifted) shl 1)
            tick = next % 128
            val title = qualifier.title
            if (next % 2 != 0) {
                return title
            }
            throw NullPointerException()
        }

        private fun readPages(args: Array<Any?>): Any? {
            val qualifier = args[0] as ValueQualifier
            val current = phase
            val both = current and 0x11
            val exclusive = (current or 0x11) and both.inv()
            val doubled = both shl 1
            // Reduces to phase + 17 through xor and carry terms, so an even phase gives an odd
            // next and the throw below is not reached.
            val next = ((exclusive or doubled) shl 1) - (exclusive xor doubled)
            tick = next % 128
            val pages = qualifier.pages
            if (next % 2 != 0) {
                return pages
            }
            throw NullPointerException()
        }

        private fun readTags(args: Array<Any?>): Any? {
            val qualifier = args[0] as ValueQualifier
            val current = tick
            // (a and b) + (a or b) equals a + b, so phase becomes (tick + 105) mod 128; from tick
            // 1 that is 106, which is even.
            val sum = (current and 0x69) + (current or 0x69)
            val nextPhase = sum % 128
            phase = nextPhase
            val tags = qualifier.tags
            // Reduces to phase + 43. From phase 106 this gives 149, so tick becomes 21, and the
            // odd value skips the throw.
            val next = ((nextPhase and 0x2b.inv()) or (nextPhase.inv() and 0x2b)) -
                ((nextPhase and 0x2b) shl 1).inv() - 1
            tick = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return tags
        }

        private fun readSchemes(args: Array<Any?>): Any? {
            val qualifier = args[0] as ValueQualifier
            val current = phase
            val both = current and 0x7d
            val either = (current xor 0x7d) or both
            // next is phase + 125, odd for an even phase. The step inside the branch then resets
            // tick to (phase + 19) mod 128, for example 19 from phase 0.
            val next = (both xor either) + ((both and either) shl 1)
            tick = next % 128
            val schemes = qualifier.schemes
            if (next % 2 != 0) {
                val low = current and 0x13
                val after = low + ((current xor 0x13) or low)
                tick = after % 128
                return schemes
            }
            throw NullPointerException()
        }

        private fun readCode(args: Array<Any?>): Any? {
            val qualifier = args[0] as ValueQualifier
            val current = phase
            // The xor plus the doubled and equals phase + 77, so from phase 0 tick becomes 77 and
            // code is returned.
            val next = (current xor 0x4d) + ((current and 0x4d) shl 1)
            tick = next % 128
            val code = qualifier.code
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return code
        }
    }
}

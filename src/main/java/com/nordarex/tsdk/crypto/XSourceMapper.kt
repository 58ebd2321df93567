/*
 * Gives the EnumByteMap base a byte for each XSource value through codeOf. codeOf calls dispatch
 * with keys that sum to 0. That branch casts the argument to XSource and re-enters dispatch with
 * keys summing to 1 to reach lookup, which returns source.getValue(). The shared tick and phase
 * counters are stepped on the way, and tick stays odd, which keeps lookup on its returning branch.
 */
package com.nordarex.tsdk.crypto

class XSourceMapper internal constructor(values: Array<XSource>) : EnumByteMap<XSource>(values, 19) {
    override fun codeOf(y: XSource): Byte {
        return dispatch(arrayOf<Any?>(this, y), 1517493081, -1517493081, System.identityHashCode(this)) as Byte
    }

    companion object {
        // Rolling state updated by every call.
        private var phase: Int = 0
        private var tick: Int = 1

        // Picks the operation from the first two keys; the third only adds noise.
        @JvmStatic
        fun dispatch(args: Array<Any?>, high: Int, low: Int, noise: Int): Any? {
            val notNoise = noise.inv()
            val highOrLow = high or low
            // Reduces to high + low for any noise; codeOf's keys give 0 and the inner call's keys
            // give 1.
            val selector = high * 829 + low * 829 +
                ((high.inv() or low.inv()).inv() or (notNoise or high or low).inv()) * -828 +
                (highOrLow or notNoise) * -828 +
                highOrLow.inv() * 828
            if (selector != 1) {
                val value = args[1] as Enum<*>
                val current = tick
                val next = (current and 0x29) + (current or 0x29)
                phase = next % 128
                // The value from getValue must be a Byte, or this cast throws ClassCastException.
                val byteValue = dispatch(arrayOf<Any?>(value as XSource), -1209881293, 1209881294,
                    System.currentTimeMillis().toInt()) as Byte
                val latest = tick
                val both = latest and 0x5f
                val after = both - ((latest xor 0x5f) or both).inv() - 1
                phase = after % 128
                return byteValue
            }
            return lookup(args)
        }

        private fun lookup(args: Array<Any?>): Any? {
            val source = args[0] as XSource
            val current = tick
            // next is tick + 65; from tick 1 this is 66, which is even, so the value is returned.
            val next = ((current or 0x41) shl 1) - (current xor 0x41)
            phase = next % 128
            if (next % 2 == 0) {
                val value = source.getValue()
                val currentPhase = phase
                val exclusive = (currentPhase and 0x5d.inv()) or (currentPhase.inv() and 0x5d)
                val doubled = (currentPhase and 0x5d) shl 1
                // after is phase + 93, so tick goes from 1 to 31 on the first call and stays odd
                // for later calls.
                val after = (exclusive and doubled) + (doubled or exclusive)
                tick = after % 128
                return value
            }
            source.getValue()
            throw NullPointerException()
        }

        private fun byteOf(source: XSource): Byte {
            return dispatch(arrayOf<Any?>(source), -1209881293, 1209881294,
                System.currentTimeMillis().toInt()) as Byte
        }
    }
}

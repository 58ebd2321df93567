/*
 * Converts an enum entry to a byte by treating it as a Source and reading its value. convert
 * routes through dispatch to convertEntry. convertEntry calls dispatch again with keys that reach
 * readValue. stateA stays odd and stateB stays even, because each is set only from the other.
 */
package com.nordarex.tsdk.crypto

class SourceListener internal constructor(sources: Array<Source>) :
    SourceBase(sources, 4009) {
    override fun convert(`in`: Enum<*>): Byte {
        return dispatch(arrayOf<Any?>(
            this,
            `in`
        ), -1873805452, 1873805452, System.identityHashCode(this)) as Byte
    }

    companion object {
        private var stateA = 1
        private var stateB = 0

        // The key arguments select between converting an entry and reading a source's value.
        @JvmStatic
        fun dispatch(os: Array<Any?>, selector: Int, check: Int, noise: Int): Any {
            // convert passes keys that sum to 0, and the inner calls pass keys that sum to 1. Only
            // an expression value of exactly 1 selects readValue.
            val notNoise = noise.inv()
            val notSelector = selector.inv()
            val notCheck = check.inv()
            val selectorMask = notSelector or notCheck
            val noiseMask = notNoise or notCheck
            return if (selector * 193 + check * 193 + ((notSelector or check).inv() or notNoise) * -192 +
                (noiseMask.inv() or selectorMask.inv()) * -384 +
                ((selector or check or noise).inv() or ((noiseMask or selector).inv() or (selectorMask or noise).inv())) * 192 != 1
            ) convertEntry(os) else readValue(os)
        }

        private fun convertEntry(os: Array<Any?>): Any {
            val entry = os[1] as Enum<*>?
            val state = stateB
            // This reduces to stateB + 119. stateB is always even, so step is odd and the first
            // return is always taken; for example, 0 gives 119.
            val step = ((state or 0x78) shl 1) - (state xor 0x78) - 1
            stateA = step % 128
            // An entry that is not a Source fails this cast. A null entry passes this cast but
            // fails the non-null cast in readValue.
            val source = entry as Source?
            if (step % 2 != 0) {
                return dispatch(arrayOf<Any?>(
                    source
                ), 307499579, -307499578, System.currentTimeMillis().toInt()) as Byte
            }
            dispatch(arrayOf<Any?>(
                source
            ), 307499579, -307499578, System.currentTimeMillis().toInt()) as Byte
            throw NullPointerException()
        }

        private fun readValue(os: Array<Any?>): Any {
            val source = os[0] as Source
            val state = stateA
            val shared = state and 0x47
            val doubled = (state xor 0x47 or shared) shl 1
            val negated = -((state or 0x47) and shared.inv())
            // These terms reduce to stateA + 71. stateA is always odd, so step is even and the
            // else branch runs; for example, 119 gives 190 and stateB becomes 62.
            val step = ((doubled or negated) shl 1) - (negated xor doubled)
            stateB = step % 128
            val value: Byte
            if (step % 2 != 0) {
                value = source.value()
                80 / 0
            } else {
                value = source.value()
            }

            return value
        }

        /**
         * This uses the same keys as convertEntry's inner call, so it returns source.value()
         * through readValue.
         */
        private fun readByteOf(source: Source): Byte {
            return dispatch(arrayOf<Any?>(
                source
            ), 307499579, -307499578, System.currentTimeMillis().toInt()) as Byte
        }
    }
}

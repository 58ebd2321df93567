/*
 * Wraps a KeyHolder inside a KeyBase and hands it back through the companion's dispatch, which
 * only reads os[0].
 */
package com.nordarex.tsdk.crypto

class KeyWrapper(private val key: KeyHolder, securityEnabled: Boolean, name: String) : KeyBase(securityEnabled, name) {

    /**
     * Passes itself to dispatch and casts the returned key; the seed values are unused.
     */
    fun keyHolder(): KeyHolder = dispatch(
        arrayOf(this),
        -1365995589,
        1365995589,
        System.identityHashCode(this)
    ) as KeyHolder

    companion object {
        private var modeState = 0
        private var blendState = 1

        @JvmStatic
        fun dispatch(os: Array<Any?>, seed1: Int, seed2: Int, seed3: Int): Any? {
            // os[0] must be a KeyWrapper, otherwise this cast throws ClassCastException.
            val mode = os[0] as KeyWrapper
            val blend = blendState
            // Guard counter bookkeeping; does not affect the returned value.
            modeState = (((blend or 0x4f) shl 1) - (blend xor 0x4f)) % 128
            val result = mode.key
            // Equals blendState + 3; blendState is never changed from 1, so modeState ends at 4
            // after each call.
            modeState = (((blend or 3) shl 1) - (blend xor 3)) % 128
            return result
        }
    }
}

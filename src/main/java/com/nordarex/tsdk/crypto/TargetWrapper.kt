/*
 * Holds a KeyHolder and returns it through a static dispatch entry, which ignores its seed, start
 * and mode arguments and reads the wrapper from the first array slot.
 */
package com.nordarex.tsdk.crypto

internal class TargetWrapper(
    private val keyHolder: KeyHolder,
) : PageModel() {
    fun getHolder(): KeyHolder =
        dispatch(arrayOf<Any?>(this), 1542011821, -1542011821, System.identityHashCode(this)) as KeyHolder

    companion object {
        @JvmStatic
        fun dispatch(
            callArgs: Array<Any?>,
            callSeed: Int,
            callStart: Int,
            callMode: Int,
        ): Any? = readHolder(callArgs)

        private fun readHolder(
            callArgs: Array<Any?>,
        ): Any? = (callArgs[0] as TargetWrapper).keyHolder
    }
}

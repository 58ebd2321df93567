/*
 * Turns a padding enum action into a byte through one static dispatch entry that branches on
 * integer selectors, but here a selector sum of 1 goes to the action path. RenderAnimation's
 * selectors reach byteForAction, which re-enters dispatch to reach byteOfSource and read
 * paddingByte. The companion counter flowState is never reassigned, so the parity checks always
 * see the same numbers.
 */
package com.nordarex.tsdk.crypto

class PaddingSourceAdapter internal constructor(values: Array<PaddingSource>, defaultValue: PaddingSource) :
    AdapterBase(values, defaultValue) {

    final override fun RenderAnimation(action: Enum<*>): Byte =
        dispatch(arrayOf<Any?>(this, action), 958123156, -958123155, System.identityHashCode(this)) as Byte

    companion object {
        private var flowState = 0
        private var flowSeed = 1

        /**
         * Routes to the action or the source conversion depending on the selector values.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            val invertedFirst = first.inv()
            // The terms reduce to first + second, so any sum other than 1 goes to byteOfSource;
            // 958123156 + -958123155 = 1 goes to byteForAction, and -1115194535 + 1115194535 = 0
            // goes to byteOfSource.
            return if (first * -419 + second * 421 + (second or third).inv() * 420 + (second or invertedFirst) * -420 +
                ((invertedFirst or second.inv()).inv() or (second or third.inv()).inv()) * 420 != 1
            ) byteOfSource(args) else byteForAction(args)
        }

        private fun byteForAction(args: Array<Any?>): Any {
            args[0] as PaddingSourceAdapter?
            val action = args[1] as Enum<*>?
            val state = flowState
            // This reduces to step = state + 57; since flowState stays 0, step is 57 and the odd
            // branch is taken.
            val step = ((state or 0x39) shl 1) - (-((state.inv() and 0x39) or (state and 0x39.inv()))).inv() - 1
            flowSeed = step % 128
            val parity = if (step % 2 == 0) 0 else 1
            val source = action as PaddingSource?
            val result: Byte
            if (parity != 0) {
                result = dispatch(arrayOf<Any?>(source), -1115194535, 1115194535, System.currentTimeMillis().toInt()) as Byte
            } else {
                result = dispatch(arrayOf<Any?>(source), -1115194535, 1115194535, System.currentTimeMillis().toInt()) as Byte
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 34 / 0
            }
            return result
        }

        private fun byteOfSource(args: Array<Any?>): Any {
            val source = args[0] as PaddingSource
            // With flowState fixed at 0, step is 73 and the later check uses 9; both are odd, so
            // the value from paddingByte is returned.
            val step = flowState + 74 - 1
            flowSeed = step % 128
            if ((if (step % 2 == 0) 1 else 0) == 0) {
                val value = source.paddingByte()
                val nextStep = flowState + 9
                flowSeed = nextStep % 128
                if ((if (nextStep % 2 == 0) 1 else 0) != 1) {
                    return value
                }
                throw NullPointerException()
            }
            source.paddingByte()
            throw NullPointerException()
        }

        private fun byteOf(source: PaddingSource): Byte =
            dispatch(arrayOf<Any?>(source), -1115194535, 1115194535, System.currentTimeMillis().toInt()) as Byte
    }
}

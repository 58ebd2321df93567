/*
 * Turns a margin enum action into a byte by routing each request through one static dispatch entry
 * that branches on integer selectors. RenderAnimation reaches byteForAction, which re-enters
 * dispatch to reach the branch that reads marginByte from the source. The companion counters
 * flowSeed and flowState are rewritten on every pass and decide whether byteForAction returns.
 */
package com.nordarex.tsdk.crypto

class MarginSourceAdapter internal constructor(values: Array<MarginSource>, defaultValue: MarginSource) :
    AdapterBase(values, defaultValue) {

    final override fun RenderAnimation(action: Enum<*>): Byte =
        dispatch(arrayOf<Any?>(this, action), 732614235, -732614235, System.identityHashCode(this)) as Byte

    companion object {
        private var flowSeed = 1
        private var flowState = 0

        /**
         * Routes to the action or the source conversion depending on the selector values.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            val invertedThird = third.inv()
            val result: Any
            // The weighted bitwise terms reduce to first + second, so the test is first + second
            // != 1 and third never changes the branch; for example 732614235 + -732614235 = 0
            // routes to byteForAction, while -565465756 + 565465757 = 1 routes to the marginByte
            // branch.
            if (first * -949 + second * -949 + ((second.inv() or invertedThird).inv() or (first.inv() or third).inv()) * 1900
                + ((invertedThird or first).inv() or (second or third).inv()) * -950
                + ((first or third).inv() or (second or invertedThird).inv()) * 950 != 1
            ) {
                result = byteForAction(args)
            } else {
                val source = args[0] as MarginSource
                val seed = flowSeed
                val partial = ((seed or 0x26) shl 1) - (seed xor 0x26)
                val step = ((partial or -1) shl 1) - partial.inv()
                flowState = step % 128
                val parity = step % 2
                val value = source.marginByte()
                val nextSeed = flowSeed
                // mixed plus doubled equals nextSeed + 31, so flowState ends as (flowSeed + 31) %
                // 128, which is even whenever flowSeed is odd.
                val mixed = (nextSeed and 0x1f.inv()) or (nextSeed.inv() and 0x1f)
                val doubled = -(-((nextSeed and 0x1f) shl 1))
                val nextStep = (mixed and doubled) + (doubled or mixed)
                flowState = nextStep % 128
                val nextParity = nextStep % 2
                result = value
            }
            return result
        }

        private fun byteForAction(args: Array<Any?>): Any {
            val adapter = args[0] as MarginSourceAdapter?
            val action = args[1] as Enum<*>?
            val state = flowState
            val shared = state and 0x4b
            val left = ((state xor 0x4b) or shared) shl 1
            val right = -((state or 0x4b) and shared.inv())
            // left and right reduce to state + 75, so an even flowState gives an odd step and an
            // odd flowSeed; from the initial flowState of 0, the first call sets flowSeed to 75
            // and takes the returning branch.
            val step = (left and right) + (right or left)
            flowSeed = step % 128
            val parity = if (step % 2 == 0) 0 else 1
            val source = action as MarginSource?
            if (parity == 1) {
                val value = dispatch(arrayOf<Any?>(source), -565465756, 565465757, System.currentTimeMillis().toInt()) as Byte
                System.identityHashCode(adapter)
                System.identityHashCode(adapter)
                return value
            }
            dispatch(arrayOf<Any?>(source), -565465756, 565465757, System.currentTimeMillis().toInt()) as Byte
            throw NullPointerException()
        }

        private fun byteOf(source: MarginSource): Byte =
            dispatch(arrayOf<Any?>(source), -565465756, 565465757, System.currentTimeMillis().toInt()) as Byte
    }
}

/*
 * Builds an EventResult for a session, pad type and component by handing them to FlowHelper
 * through dispatch; create is the typed entry point. Two object-level counters choose between
 * branches, and only the initializer writes branchCounter.
 */
package com.nordarex.tsdk.crypto

object RequestFactory {

    // Branch state of the obfuscated control flow, kept modulo 128
    private var branchState = 0
    private var branchCounter = 1

    init {
        val state = branchState
        val low = state and 0x6b
        val merged = -(-((state xor 0x6b) or low))
        // Starting from branchState 0, low is 0 and merged is 107, so next is 107. That is odd, so
        // branchCounter becomes 107 and the guarded block is skipped.
        val next = (low xor merged) + ((merged and low) shl 1)
        branchCounter = next % 128
        if (next % 2 == 0) {
            try {
                val quotient = 26 / 0
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    @JvmStatic
    fun dispatch(
        args: Array<Any?>,
        key: Int,
        offset: Int,
        salt: Int
    ): Any? {
        return buildRequest(args)
    }

    private fun buildRequest(args: Array<Any?>): Any? {
        val session = args[0] as PinPadSession6
        val type = args[1] as PadType
        val component = args[2] as Component
        val counter = branchCounter
        // The subtracted term is counter xor 0x37, so first equals counter + 0x37. It only updates
        // branchState.
        val first = ((counter or 0x37) shl 1) - ((counter.inv() and 0x37) or (counter and 0x37.inv()))
        branchState = first % 128
        first % 2
        val result = FlowHelper.dispatch(
            arrayOf<Any?>(
                session,
                type,
                component
            ), -1213832267, 1213832267, System.currentTimeMillis().toInt()
        ) as EventResult?
        val counter2 = branchCounter
        val doubled = ((counter2 xor 0x79) or (counter2 and 0x79)) shl 1
        val negated = -((counter2.inv() and 0x79) or (counter2 and 0x79.inv()))
        // next equals counter2 + 121. With branchCounter fixed at 107 this is 228, which is even,
        // so the FlowHelper result is returned.
        val next = (doubled and negated) + (negated or doubled)
        branchState = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun create(
        session: PinPadSession6,
        type: PadType,
        component: Component
    ): EventResult {
        // A null from dispatch makes this cast throw.
        return dispatch(
            arrayOf<Any?>(
                session,
                type,
                component
            ), -1472572113, 1472572113, System.currentTimeMillis().toInt()
        ) as EventResult
    }
}

/*
 * Finishes a request by passing its session and component to TransactionDispatcher and returning
 * the EventResult that comes back. execute enters dispatch through
 * suspendCoroutineUninterceptedOrReturn, and dispatch forwards to finish. finish picks its path
 * from two companion counters that every instance shares.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class FinishRequest(
    session: PinPadSession6,
    binding: CallbackBinding,
    processor: CipherEngine,
    private val component: Component
) : BaseRequest(session, binding, processor) {

    companion object {
        // Branch state of the obfuscated control flow, kept modulo 128
        private var branchCounter = 1
        /**
         * Nothing in this class assigns branchState after it starts at 0, so finish computes the
         * same path on every call.
         */
        private var branchState = 0

        @JvmStatic
        fun dispatch(
            args: Array<Any?>,
            key: Int,
            offset: Int,
            salt: Int
        ): Any? {
            return finish(args)
        }

        private fun finish(args: Array<Any?>): Any? {
            val request = args[0] as FinishRequest
            val continuation = args[1] as Continuation<*>?
            val state = branchState
            val low = state and 3
            // With branchState 0, low is 0 and merged is 3. next is then 6 - 3 = 3, so
            // branchCounter becomes 3 and the odd branch below is taken.
            val merged = -(-((state xor 3) or low))
            val next = ((low or merged) shl 1) - (merged xor low)
            branchCounter = next % 128
            if (next % 2 != 0) {
                val result = TransactionDispatcher.dispatch(
                    arrayOf<Any?>(request.session, request.component),
                    -268585292, 268585295, System.currentTimeMillis().toInt()
                ) as EventResult?
                val state2 = branchState
                val doubled = (state2 or 0x19) shl 1
                val negated = -(state2 xor 0x19)
                // With branchState 0, doubled is 50 and negated is -25. (50 and -25) is 34 and
                // (-25 or 50) is -9, so check is 25, which is odd, and result is returned.
                val check = (doubled and negated) + (negated or doubled)
                branchCounter = check % 128
                if (check % 2 != 0) {
                    return result
                }
                throw NullPointerException()
            }
            TransactionDispatcher.dispatch(
                arrayOf<Any?>(request.session, request.component),
                -268585292, 268585295, System.currentTimeMillis().toInt()
            ) as EventResult?
            throw NullPointerException()
        }
    }

    /**
     * Whatever finish returns goes straight back as the call's value, unless that value is
     * COROUTINE_SUSPENDED.
     */
    override suspend fun execute(): EventResult? =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            dispatch(
                arrayOf<Any?>(this, continuation), 1037294501, -1037294501, System.identityHashCode(this)
            )
        }
}

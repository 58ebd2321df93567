/*
 * Sends a step through Dispatcher6 together with the request's binding, session, processor and
 * policy. Both executeStep and execute call dispatch. dispatch first tests its three Int arguments
 * against a fixed arithmetic condition and throws InvalidArgument when the condition holds;
 * otherwise it runs send. send picks one of two paths using companion counters that all instances
 * share.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SendRequest(
    session: PinPadSession6,
    binding: CallbackBinding,
    processor: CipherEngine,
    private val policy: Policy
) : BaseRequest(session, binding, processor) {

    companion object {
        // Branch state of the obfuscated control flow, kept modulo 128
        private var branchState = 0
        private var branchCounter = 1

        // Opaque predicate over the keys: a match rejects the call
        @JvmStatic
        fun dispatch(
            args: Array<Any?>,
            key: Int,
            offset: Int,
            salt: Int
        ): Any? {
            val notKey = key.inv()
            if (key * 303 + offset * -301 +
                ((salt.inv() or notKey or offset).inv() or (key or offset or salt).inv()) * -302 +
                (notKey or offset or salt).inv() * -604 +
                ((key or offset.inv()).inv() or (offset or salt).inv()) * 302 == 1
            ) {
                // The first two arguments are cast before the throw, so arguments of the wrong
                // types fail with a cast error instead of InvalidArgument.
                val request = args[0] as SendRequest?
                val continuation = args[1] as Continuation<*>?
                throw InvalidArgument(32, null)
            }
            return send(args)
        }

        private fun send(args: Array<Any?>): Any? {
            val request = args[0] as SendRequest
            val step = args[1] as Step
            val state = branchState
            val low = state and 0x3b
            // Together with negated, which is minus (state xor 0x3b), this gives next = state +
            // 59. From state 0, next is 59, which is odd, so the first Dispatcher6 call is used.
            val shifted = ((state xor 0x3b) or low) shl 1
            val negated = -((state or 0x3b) and low.inv())
            val next = (shifted and negated) + (negated or shifted)
            branchCounter = next % 128
            val result: EventResult?
            if (next % 2 != 0) {
                result = Dispatcher6.dispatch(
                    arrayOf<Any?>(
                        request.binding,
                        request.session,
                        request.processor,
                        step,
                        request.policy
                    ), -708446624, 708446627, System.currentTimeMillis().toInt()
                ) as EventResult?
            } else {
                result = Dispatcher6.dispatch(
                    arrayOf<Any?>(
                        request.binding,
                        request.session,
                        request.processor,
                        step,
                        request.policy
                    ), -708446624, 708446627, System.currentTimeMillis().toInt()
                ) as EventResult?
                try {
                    val quotient = 3 / 0
                } catch (e: Throwable) {
                    throw e
                }
            }
            val counter = branchCounter
            val mixed = counter xor 0x17
            val doubled = ((counter and 0x17) or mixed) shl 1
            val negMixed = -mixed
            // sum equals counter + 23. From branchCounter 59 it is 82, so branchState stays even
            // for the next call.
            val sum = (doubled xor negMixed) + ((doubled and negMixed) shl 1)
            branchState = sum % 128
            sum % 2
            return result
        }
    }

    /**
     * Passes this request and the step; the value that comes back is whatever Dispatcher6 returned
     * through send.
     */
    override fun executeStep(step: Step): Any? {
        return dispatch(
            arrayOf<Any?>(
                this,
                step
            ), 1357553057, -1357553057, System.identityHashCode(this)
        )
    }

    override suspend fun execute(): EventResult? =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            dispatch(
                arrayOf<Any?>(this, continuation), 779113932, -779113931, System.identityHashCode(this)
            )
        }
}

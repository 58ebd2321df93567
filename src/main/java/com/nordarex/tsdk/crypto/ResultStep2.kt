/*
 * Produces a result step. LookupResolver is asked first, for the session and component. When it
 * finds nothing, StepFactory2 builds a step from all seven stored values. execute reaches
 * runResult through dispatch. Companion counters that all instances share steer the branches.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ResultStep2(
    session: PinPadSession6,
    binding: CallbackBinding,
    processor: CipherEngine,
    private val component: Component,
    private val toastMessage: ToastMessage,
    private val exceptionHandler: ExceptionHandler,
    private val padType: PadType
) : BaseRequest(session, binding, processor) {

    companion object {
        // Branch state of the obfuscated control flow, kept modulo 128
        private var branchCounter = 1
        private var branchState = 0

        @JvmStatic
        fun dispatch(
            args: Array<Any?>,
            key: Int,
            offset: Int,
            salt: Int
        ): Any? {
            return runResult(args)
        }

        private fun runResult(args: Array<Any?>): Any? {
            val request = args[0] as ResultStep2
            val continuation = args[1] as Continuation<*>?
            val result = LookupResolver(request.session, request.component).lookup()
            if (result != null) {
                val counter = branchCounter
                // (a and b) plus (a or b) is a + b, so sum is counter + 45. From counter 1 that
                // gives 46.
                val sum = (counter and 0x2d) + (counter or 0x2d)
                val state = sum % 128
                branchState = state
                sum % 2
                val low = state and 0x59
                // This reduces to state + 89, so from state 46 branchCounter becomes 135 % 128 =
                // 7.
                val next = low - ((state xor 0x59) or low).inv() - 1
                branchCounter = next % 128
                next % 2
                return result
            }
            // Nothing found: create the step from the stored values
            val fallback = StepFactory2.dispatch(
                arrayOf<Any?>(
                    request.session,
                    request.binding,
                    request.processor,
                    request.exceptionHandler,
                    request.component,
                    request.toastMessage,
                    request.padType
                ), -1748718013, 1748718013, System.currentTimeMillis().toInt()
            ) as EventResult?
            val next = branchCounter + 22 - 0 - 1
            branchState = next % 128
            if (next % 2 == 0) {
                return fallback
            }
            try {
                val quotient = 16 / 0
                return fallback
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    override suspend fun execute(): EventResult? =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            dispatch(
                arrayOf<Any?>(
                    this,
                    continuation
                ), 1129724263, -1129724263, System.identityHashCode(this)
            )
        }
}

/*
 * Produces a Result2 for this step by passing the step's context and its Binding to
 * StepResults.create. execute packs itself and its continuation into an argument array for
 * runStep, which casts them back and returns the result directly.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class FetchCoroutine(
    session: PinPadSession5,
    options: Options,
    flow: TransactionFlow2,
    private val binding: Binding,
) : BaseStep(
    session,
    options,
    flow,
) {
    /**
     * Because the lambda returns the Result2 and not the suspension marker, execute completes at
     * once without suspending.
     */
    override suspend fun execute(): Result2 = suspendCoroutineUninterceptedOrReturn { continuation ->
        runStep(arrayOf<Any?>(this, continuation), -1109036858, 1109036858, System.identityHashCode(this))
    }

    companion object {
        private var stateFlag: Int = 1
        private var stateCounter: Int = 0

        @JvmStatic
        fun runStep(args: Array<Any?>, id: Int, salt: Int, seed: Int): Any? {
            val step = args[0] as FetchCoroutine
            args[1] as Continuation<*>
            // stateFlag is stateCounter plus a constant, modulo 128: 7 before the call and 111
            // after when stateCounter is 0.
            stateFlag = (stateCounter + 7) % 128
            val result = StepResults.create(
                arrayOf<Any?>(step.context(), step.binding),
                -268585292,
                268585295,
                System.currentTimeMillis().toInt()
            ) as Result2
            stateFlag = (stateCounter + 0x6f) % 128
            return result
        }
    }
}

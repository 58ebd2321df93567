/*
 * Runs one pin pad session as a fixed chain of sub-steps that share the caller's controller,
 * request context and task dispatcher. execute hands the flow and its continuation to dispatch,
 * which runs runFlow synchronously. Its value goes straight back through
 * suspendCoroutineUninterceptedOrReturn, so the coroutine completes without suspending. runFlow
 * always starts with SessionHandler, then tries ReaderSessionHolder and SessionFlow and returns
 * the first non-null Result2. Only when both yield null does it run PinPadSession and return the
 * result of PaymentFlow.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SessionFlow2(
    controller: PinPadController,
    requestContext: RequestContext,
    taskDispatcher: TaskDispatcher,
    private val holder: ResultHolder,
    private val mapper: Mapper,
    private val pinPadConfig: PinPadConfig,
    private val unscrambleHandler: UnscrambleHandler
) : KeyEventHandler(controller, requestContext, taskDispatcher) {

    override suspend fun execute(): Result2 = suspendCoroutineUninterceptedOrReturn { continuation ->
        dispatch(arrayOf<Any?>(this, continuation), 283075789, -283075789, System.identityHashCode(this))
    }

    companion object {
        // Branch-tracking counters
        private var sequenceB: Int = 1
        private var sequenceA: Int = 0

        // Routes to the flow implementation; the numeric arguments are not used
        @JvmStatic
        fun dispatch(args: Array<Any?>, mode: Int, modeOffset: Int, seed: Int): Any? = runFlow(args)

        /**
         * args must hold the SessionFlow2 at index 0 and its continuation at index 1, the order in
         * which execute builds them.
         */
        private fun runFlow(args: Array<Any?>): Any? {
            val flow = args[0] as SessionFlow2
            val continuation = args[1] as Continuation<*>?
            val handler = SessionHandler(flow.controller())
            // The handler's return value is ignored; it runs only for its effect, before any step
            // that produces a result.
            SessionHandler.dispatch(arrayOf<Any?>(handler), -1858132511, 1858132512, System.identityHashCode(handler))

            val readerSession = ReaderSessionHolder(
                flow.controller(),
                flow.requestContext(),
                flow.taskDispatcher(),
                flow.pinPadConfig
            )
            val readerResult = ReaderSessionHolder.dispatch(
                arrayOf<Any?>(readerSession),
                -1825671436,
                1825671442,
                System.identityHashCode(readerSession)
            ) as Result2?
            if (readerResult != null) {
                val current = sequenceA
                // XOR plus the doubled AND equals plain addition, so first is current + 69.
                val first = (current xor 0x46) + ((current and 0x46) shl 1) - 0 - 1
                sequenceB = first % 128
                val second = current + 68 - 1
                sequenceB = second % 128
                // second is current + 67; with current 0 that is 67, which is odd, so the reader
                // result is returned.
                if (second % 2 != 0) {
                    return readerResult
                }
                throw NullPointerException()
            }

            val sessionFlow = SessionFlow(flow.controller(), flow.requestContext(), flow.taskDispatcher())
            val flowResult = SessionFlow.dispatch(
                arrayOf<Any?>(sessionFlow),
                903391804,
                -903391804,
                System.identityHashCode(sessionFlow)
            ) as Result2?
            if (flowResult != null) {
                val current = sequenceA
                // This reduces to current + 75, so 0 gives 75; adding 123 then gives 198, which is
                // even, so sequenceA becomes 70 and the flow result is returned.
                val first = ((current and 0x4b.inv()) or (current.inv() and 0x4b)) -
                    (-(-((current and 0x4b) shl 1))).inv() - 1
                sequenceB = first % 128
                val stored = sequenceB
                val second = stored + 124 - 0 - 1
                sequenceA = second % 128
                if (second % 2 == 0) {
                    return flowResult
                }
                throw NullPointerException()
            }

            val pinPadSession = PinPadSession(flow.controller(), flow.mapper, flow.unscrambleHandler)
            // The result of this call is discarded; it has to run before PaymentFlow, which
            // produces the value that is returned.
            PinPadSession.dispatch(arrayOf<Any?>(pinPadSession), -677616095, 677616095, System.identityHashCode(pinPadSession))

            val paymentFlow = PaymentFlow(flow.controller(), flow.holder)
            val paymentResult = PaymentFlow.dispatch(
                arrayOf<Any?>(paymentFlow),
                2095295012,
                -2095295012,
                System.identityHashCode(paymentFlow)
            ) as Result2?
            val current = sequenceA
            // XOR plus the doubled AND is again addition: next is current + 83, so 0 gives 83,
            // which is odd, and the payment result is returned.
            val next = ((current and 0x53.inv()) or (current.inv() and 0x53)) + ((current and 0x53) shl 1)
            sequenceB = next % 128
            if (next % 2 != 0) {
                return paymentResult
            }
            throw NullPointerException()
        }
    }
}

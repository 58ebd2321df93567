/*
 * Produces the event for a feedback state within a pin pad step: FeedbackEventFactory is asked
 * first with the session, merchant holder, step state and feedback state, and when it returns null
 * DefaultEventFactory builds one from the session, pin pad type and component provider. handle
 * packs the instance and state for dispatch, which forwards to process. The counters in the
 * companion object are shared by all instances.
 */
package com.nordarex.tsdk.crypto

class PinPadTransaction(
    session: PinPadSession6,
    merchantHolder: MerchantIdHolder,
    cipher: CipherEngine,
    provider: ComponentProvider,
    private val pinPadType: PinPadTypeProvider,
) : BaseStep2(session, merchantHolder, cipher, provider) {

    companion object {
        // Rolling counters; an unexpected parity ends in a NullPointerException.
        private var counter = 1
        private var counterY = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, id: Int, check: Int, seed: Int): Any? = process(args)

        private fun process(args: Array<Any?>): Any? {
            val transaction = args[0] as PinPadTransaction
            val state = args[1] as FeedbackState
            counterY = (counter + 17) % 128
            val result = FeedbackEventFactory.dispatch(
                arrayOf<Any?>(
                    transaction.session(),
                    transaction.merchantHolder(),
                    transaction.stepState() as StepState,
                    state,
                ),
                502619626, -502619625, System.currentTimeMillis().toInt(),
            ) as EventResult?
            if (result != null) {
                counterY = (counter + 59) % 128
                counter = (counterY + 71) % 128
                return result
            }
            // No event for the feedback state: fall back to the default event.
            val fallback = DefaultEventFactory.dispatch(
                arrayOf<Any?>(
                    transaction.session() as PinPadSession6,
                    transaction.pinPadType,
                    transaction.componentProvider(),
                ),
                -1472572113, 1472572113, System.currentTimeMillis().toInt(),
            ) as EventResult
            counterY = (counter + 91) % 128
            // counter starts at 1 and only the success path changes it, adding 130 modulo 128, so
            // it stays odd; counterY is then even (1 + 91 = 92), and the fallback is returned.
            return if (counterY % 2 == 0) fallback else throw NullPointerException()
        }
    }

    override fun handle(state: FeedbackState): EventResult {
        return dispatch(arrayOf<Any?>(this, state), -573366502, 573366502, System.identityHashCode(this)) as EventResult
    }
}

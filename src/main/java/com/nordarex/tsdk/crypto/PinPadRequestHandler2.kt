/*
 * Resolves a pin pad transaction step to a Result2. process packs the handler and the feedback
 * option into an array, and the companion resolve unpacks it. resolve first asks
 * FlowHelper.evaluateFeedback for a result from the session, merchant id, transaction handler and
 * option. Only when that yields null does it hand session, merchant id, component info, pin pad
 * type and transaction handler to RequestDispatcher.dispatch.
 */
package com.nordarex.tsdk.crypto

class PinPadRequestHandler2(
    session: PinPadSession4,
    merchantId: MerchantIdInfo,
    transactionHandler: TransactionHandler,
    componentInfo: ComponentInfo,
    private val pinPadType: PinPadType,
) : AbstractTransactionSession(session, merchantId,
    transactionHandler, componentInfo) {

    override fun process(feedbackOption: FeedbackOption): Result2 {
        // resolve reads index 0 as the handler and index 1 as the option, so the array order here
        // must match those casts.
        return resolve(arrayOf(this, feedbackOption)) as Result2
    }

    companion object {
        // Uses the feedback-based result if there is one, otherwise falls back to the dispatcher.
        fun resolve(args: Array<Any?>): Any? {
            val pinPadRequestHandler2 = args[0] as PinPadRequestHandler2
            val feedbackOption = args[1] as FeedbackOption
            return FlowHelper.evaluateFeedback(pinPadRequestHandler2.session(),
                pinPadRequestHandler2.merchantId(),
                pinPadRequestHandler2.transactionHandler(),
                feedbackOption) ?: run {
                RequestDispatcher.dispatch(
                    pinPadRequestHandler2.session(),
                    pinPadRequestHandler2.merchantId(),
                    pinPadRequestHandler2.componentInfo(),
                    pinPadRequestHandler2.pinPadType,
                    pinPadRequestHandler2.transactionHandler()
                )
            }
        }
    }
}

/*
 * Answers a session request. A request matching the reference bytes is answered once by the
 * processor while the toggle is unset, and the toggle is advanced. Any other request goes to
 * PinPadDispatcher. Its non-null result is returned; otherwise the processor is set up and
 * ActionDispatcher2 runs.
 */
package com.nordarex.tsdk.crypto

class PaymentProcessor3 : AbstractTransactionSession {

    private val toggle: Toggle

    constructor(
        pinPadSession: PinPadSession4,
        detailsProvider: DetailsProvider,
        transactionHandler: TransactionHandler,
        componentHolder: ComponentHolder,
        toggle: Toggle
    ) : super(
        pinPadSession,
        detailsProvider,
        transactionHandler,
        componentHolder
    ) {
        this.toggle = toggle
    }

    override fun handle(requestData: RequestData): EventResult {
        // A matching request is answered by the processor directly while the toggle is not yet set.
        if (ByteComparator.matches(requestData.rawBytes, TerminalConstants.REFERENCE)) {
            if (!toggle.isNext()) {
                // The toggle is advanced before the result returns, so a later matching request
                // takes this path again only if isNext still reports false.
                toggle.advance()
                return processor.createResult(pinPadSession, details)
            }
        }

        val (result, isPrimary) = PinPadDispatcher.resolve(
            pinPadSession,
            details,
            processor,
            requestData,
            PinPadSession4.getConfig(pinPadSession),
            PinPadSession4.getType(pinPadSession)
        )
        // setUp and the action run happen only when the dispatcher produced no result.
        if (result != null) {
            return result
        }

        this.processor.setUp(pinPadSession, details)
        // isPrimary comes from the same resolve call and picks between Flavor.primary and
        // Flavor.secondary.
        val job = ActionDispatcher2(pinPadSession, details, processor).run(if (isPrimary) Flavor.primary else Flavor.secondary)
        return job
    }
}

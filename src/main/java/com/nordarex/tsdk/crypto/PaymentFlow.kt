package com.nordarex.tsdk.crypto

class PaymentFlow(
    private val terminalContext: TerminalContext,
    private val binding: FlowBinding
) {
    fun run(): EventResult {
        // store the prepared session data on the terminal before starting the payment
        val decoded = DataCodec.decode(terminalContext.sessionData())
        terminalContext.update(PaymentProcessor.prepare(terminalContext, decoded))
        // The pin pad type comes from the context after the update above.
        val pinPadTypeAnnotation = PinPadTypeAnnotation(terminalContext.pinPadType(), false)
        return PaymentProcessor.startPayment(terminalContext, binding, pinPadTypeAnnotation)
    }
}

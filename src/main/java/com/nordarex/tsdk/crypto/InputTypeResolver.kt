/*
 * Reads the stored input type from the terminal, maps it to a pin pad type and hands that to the
 * payment processor.
 */
package com.nordarex.tsdk.crypto

import kotlin.text.Charsets

class InputTypeResolver(
    private val terminal: TerminalContext,
    private val binding: FlowBinding
) {
    fun resolve(): EventResult {
        // read input type and process payment
        val bytes = terminal.read(PinPadSessionHolder.inputTypeKey())
        val inputType = InputType.parse(String(bytes, Charsets.UTF_8))

        // Only ALTERNATE selects the alternate pin pad; every other parsed type falls back to
        // STANDARD.
        val pinRequired = when (inputType) {
            InputType.ALTERNATE -> true
            else -> false
        }
        val pinPadTypeAnnotation = PinPadTypeAnnotation(
            if (pinRequired) PinPadType.ALTERNATE else PinPadType.STANDARD,
            false
        )

        return PaymentProcessor.processPayment(terminal, binding, pinPadTypeAnnotation)
    }
}

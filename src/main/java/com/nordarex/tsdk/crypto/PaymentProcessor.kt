package com.nordarex.tsdk.crypto

/** Runs a payment's steps for a session; [DEFAULT] is the one in use. Its steps are reached through the hidden dispatch table. */
object PaymentProcessor {
    @JvmField
    val DEFAULT = PaymentProcessor

    /** The state [terminalContext] is updated with before a payment, from its decoded session data. */
    @JvmStatic
    fun prepare(terminalContext: TerminalContext, sessionData: Any?): Any? =
        throw UnsupportedOperationException("hidden method table")

    /** Starts the payment on [terminalContext] with the pin pad type of [annotation]. */
    @JvmStatic
    fun startPayment(terminalContext: TerminalContext, binding: FlowBinding, annotation: PinPadTypeAnnotation): EventResult =
        throw UnsupportedOperationException("hidden method table")

    /** The hidden dispatch table's entry point; the table is not available. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
        throw UnsupportedOperationException("hidden method table")
}

/*
 * Builds an EventResult for a step by configuring the shared PaymentProcessor and the session,
 * then asking PaymentProcessor.buildResult. create packs its arguments into an array, and dispatch
 * unpacks them by position: session, binding, processor, exception handler, component, toast
 * message, pad type. The order matters. Pad type, processor configuration and toast message are
 * applied first. Then a Long read from the session is converted and passed back to it. Only after
 * that are the session's pad type and step result read for buildResult.
 */
package com.nordarex.tsdk.crypto

object StepFactory2 {

    // Branch state of the obfuscated control flow, kept modulo 128
    private var branchState = 0
    private var branchCounter = 1

    init {
        val state = branchState
        val low = state and 0x3f
        // From branchState 0 this is 63 + 0 = 63, which is odd. branchCounter becomes 63 and the
        // initializer does not throw.
        val next = ((state or 0x3f) and low.inv()) + (low shl 1)
        branchCounter = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun dispatch(
        args: Array<Any?>,
        key: Int,
        offset: Int,
        salt: Int
    ): Any? {
        val session = args[0] as PinPadSession6
        val binding = args[1] as CallbackBinding
        @Suppress("UNCHECKED_CAST")
        val processor = args[2] as TransactionProcessor<PinPadSession6>
        val exceptionHandler = args[3] as ExceptionHandler
        val component = args[4] as Component
        val toastMessage = args[5] as ToastMessage
        val padType = args[6] as PadType
        val state = branchState
        val low = state and 0x71
        val merged = (state xor 0x71) or low
        // next is state + 113. It only updates branchCounter and selects no branch.
        val next = (low xor merged) + ((merged and low) shl 1)
        branchCounter = next % 128
        next % 2
        val shared = PaymentProcessor.shared
        PaymentProcessor.applyPadType(session, padType)
        // configure receives the handler's delegate() value, not the handler itself, while
        // applyToastMessage below receives the handler together with true.
        shared.configure(session, binding, processor, exceptionHandler.delegate())
        PaymentProcessor.applyToastMessage(session, toastMessage, exceptionHandler, true)
        // The inner call reads a Long from the session. PaymentProcessor.convert turns it into the
        // value that the outer call passes along with the session.
        PinPadSession6.dispatch(
            arrayOf<Any?>(
                session,
                PaymentProcessor.convert(
                    session,
                    PinPadSession6.dispatch(
                        arrayOf<Any?>(session),
                        1117729884,
                        -1117729882,
                        System.identityHashCode(session)
                    ) as Long
                )
            ), -1062404499, 1062404499, System.identityHashCode(session)
        )
        val result = PaymentProcessor.buildResult(
            session,
            component,
            PinPadSession6.dispatch(
                arrayOf<Any?>(session),
                -222291653,
                222291656,
                System.identityHashCode(session)
            ) as PinPadType,
            PinPadSession6.dispatch(
                arrayOf<Any?>(session),
                -1632123630,
                1632123634,
                System.identityHashCode(session)
            ) as StepResult
        )
        // branchState becomes (branchCounter + 77) % 128 and selects nothing before result is
        // returned.
        val next2 = branchCounter + 78 - 1
        branchState = next2 % 128
        next2 % 2
        return result
    }

    @JvmStatic
    fun create(
        session: PinPadSession6,
        binding: CallbackBinding,
        processor: TransactionProcessor<PinPadSession6>,
        exceptionHandler: ExceptionHandler,
        component: Component,
        toastMessage: ToastMessage,
        padType: PadType
    ): EventResult {
        return dispatch(
            arrayOf<Any?>(
                session,
                binding,
                processor,
                exceptionHandler,
                component,
                toastMessage,
                padType
            ), -1748718013, 1748718013, System.currentTimeMillis().toInt()
        ) as EventResult
    }
}

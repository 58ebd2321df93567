/*
 * Runs one card-read step by handing the session, transaction processor, cipher, options, terminal
 * info and pin-pad type to PinPadDispatcher.dispatch, which returns an optional result and a
 * success flag. Any result is returned unchanged; otherwise the cipher engine first processes the
 * session, then ResultBuilder turns the flag into the step's result.
 */
package com.nordarex.tsdk.crypto

class CardReadStep(
    s: PinPadSession6,
    c: ConfigLoader,
    cp: CipherEngine,
    st: Context,
) : BaseStep(s, c, cp, st) {
    private fun runCardRead(
        step: SuspendableBase,
        enabled: Options,
    ): EventResult {
        val (result, success) = PinPadDispatcher.dispatch(
            step.session(),
            step.transactionProcessor(),
            step.cipher() as CipherProvider,
            enabled,
            (step.session() as PinPadSession6).terminalInfo(),
            (step.session() as PinPadSession6).pinPadType(),
        )
        // A result from the dispatcher ends the step directly.
        if (result != null) {
            return result
        }
        (step.cipher() as CipherEngine).process(step.session() as PinPadSession6, step.transactionProcessor())
        // Example: a dispatch returning (null, false) leads to a build with Outcome.FAILURE.
        val outcome = if (success) Outcome.SUCCESS else Outcome.FAILURE
        return ResultBuilder(
            step.session() as PinPadSession6,
            step.transactionProcessor(),
            step.cipher() as CipherEngine,
        ).build(outcome)
    }

    override fun run(enabled: Options): EventResult {
        return runCardRead(this, enabled)
    }
}

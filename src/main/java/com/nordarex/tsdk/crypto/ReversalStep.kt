/*
 * Runs a reversal step by passing the session, processor, cipher and options to
 * CryptoHelper.dispatch and returning any non-null result. On null, it instead returns the step
 * that StepFactory2 creates from this step's handler, context, reader and writer.
 */
package com.nordarex.tsdk.crypto

class ReversalStep(s: PinPadSession6, c: ConfigLoader, cp: CipherEngine, st: Context, private val reader: Reader, private val handler: Handler, private val writer: Writer) : BaseStep(s, c, cp, st) {

    private fun runReversal(step: ReversalStep,enabled: Options): EventResult {
        val result: EventResult? = CryptoHelper.dispatch(
            step.session(),
            step.transactionProcessor(),
            step.cipher() as CipherProvider,
            enabled
        )
        // Null means the helper gave no result, so a follow-on step is returned.
        return if (result == null) {
            StepFactory2.create(step.session() as PinPadSession6, step.transactionProcessor(), step.cipher() as CipherProvider, step.handler, step.context(), step.reader, step.writer)
        } else {
            result
        }
    }
    override fun run(enabled: Options): EventResult {
        return runReversal(this, enabled)
    }

}

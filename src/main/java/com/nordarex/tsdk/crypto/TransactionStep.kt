/*
 * Runs step requests through StepRunner, while its suspending entry point only throws.
 */
package com.nordarex.tsdk.crypto

class TransactionStep(
    session: PinPadSession4,
    context: TransactionContext,
    handler: TransactionHandler,
    private val dispatcher: StepDispatcher,
) : BaseTransactionStep(session, context, handler) {
    /**
     * Hands the request, with context, session, handler and this step's own dispatcher, to
     * StepRunner.
     */
    override fun execute(request: StepRequest): Any? =
        StepRunner.execute(context, session, handler, request, dispatcher)

    /**
     * Throws SdkException(32, null) on every call, so this step never yields a result here.
     */
    override suspend fun perform(): EventResult = throw SdkException(32, null)
}

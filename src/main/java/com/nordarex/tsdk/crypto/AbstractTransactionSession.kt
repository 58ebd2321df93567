/*
 * Fixes a coroutine task's processing to one delegation to its transaction handler.
 */
package com.nordarex.tsdk.crypto

abstract class AbstractTransactionSession(
    session: PinPadSession4,
    context: TransactionContext,
    handler: TransactionHandler,
    dispatcher: TaskDispatcher,
) : CoroutineTask<PinPadSession4, TransactionHandler>(session, context, handler, dispatcher) {
    /**
     * Final, so subclasses cannot skip the handler; its result is returned unchanged.
     */
    final override fun process(enabled: Feedback): EventResult =
        handler.handle(session, context, enabled)
}

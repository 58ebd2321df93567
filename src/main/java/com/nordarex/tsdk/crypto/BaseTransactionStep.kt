/*
 * Binds the suspendable base to pin-pad session and transaction handler types, adding no behavior.
 */
package com.nordarex.tsdk.crypto

abstract class BaseTransactionStep(
    session: PinPadSession4,
    context: TransactionContext,
    handler: TransactionHandler,
) : SuspendableBase<PinPadSession4, TransactionHandler>(session, context, handler)

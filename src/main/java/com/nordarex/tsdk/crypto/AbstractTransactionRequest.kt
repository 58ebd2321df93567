package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TransactionResult

/**
 * Fixes BaseTransactionRequest's type parameters to TlvStore and TransactionResult, and passes the
 * store, session context, result and RequestOptions straight to it in that order.
 */
abstract class AbstractTransactionRequest(
    params: TlvStore,
    info: SessionContext,
    println: TransactionResult,
    field: RequestOptions
) : BaseTransactionRequest<TlvStore, TransactionResult>(params, info, println, field)

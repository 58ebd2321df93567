package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TransactionResult

/**
 * Fixes BaseTransactionListener's type parameters to TlvStore and TransactionResult, and passes
 * the store, session context and result straight to it.
 */
abstract class AbstractTransactionListener(
    params: TlvStore,
    info: SessionContext,
    result: TransactionResult
) : BaseTransactionListener<TlvStore, TransactionResult>(params, info, result)

package com.nordarex.tsdk.crypto

abstract class AbstractTransactionListener(
    params: TlvStore,
    info: SessionContext,
    result: TransactionResult
) : BaseTransactionListener<TlvStore, TransactionResult>(params, info, result)

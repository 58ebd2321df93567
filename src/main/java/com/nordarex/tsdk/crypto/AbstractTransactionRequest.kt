package com.nordarex.tsdk.crypto

abstract class AbstractTransactionRequest(
    params: TlvStore,
    info: SessionContext,
    println: TransactionResult,
    field: RequestOptions
) : BaseTransactionRequest<TlvStore, TransactionResult>(params, info, println, field)

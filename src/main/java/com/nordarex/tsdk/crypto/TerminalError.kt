package com.nordarex.tsdk.crypto

/** A transaction error that carries the SDK's error code and description. */
class TerminalError(
    val errorCode: Int,
    val description: String?,
    override val message: String?
) : TransactionError()

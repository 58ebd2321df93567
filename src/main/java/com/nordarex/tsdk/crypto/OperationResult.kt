package com.nordarex.tsdk.crypto

/** What a terminal operation reports on its result channel. */
sealed class OperationResult {
    class Success(val value: Any?) : OperationResult()
    class Failure(val error: Exception) : OperationResult()
}

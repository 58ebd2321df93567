package com.nordarex.tsdk.crypto

import kotlinx.coroutines.CompletableDeferred

/** Holds the outcome a task waits for; an error bound to it is thrown to the waiter. */
class ResultHolder : Worker {
    private val outcome = CompletableDeferred<Any?>()

    fun bindTo(error: Throwable) {
        outcome.completeExceptionally(error)
    }

    override suspend fun await(): Any? = outcome.await()
}

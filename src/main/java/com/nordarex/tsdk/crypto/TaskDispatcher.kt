package com.nordarex.tsdk.crypto

import java.util.concurrent.Future

/** Runs the SDK's background tasks. */
interface TaskDispatcher {
    fun <T> submit(function: () -> T): Future<T>

    fun executeAsync(renderer: SafeRunner, function: () -> Unit)
}

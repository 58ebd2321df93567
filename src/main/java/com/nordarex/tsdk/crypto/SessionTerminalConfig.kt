package com.nordarex.tsdk.crypto

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs a terminal's background work, handing any failure to the given handler. */
internal interface SessionTerminalConfig {
    fun setCallback(handler: SafeRunner, block: () -> Unit)
}

internal object DefaultSessionConfig {
    @JvmStatic
    fun create(): SessionTerminalConfig = ExecutorConfig(Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } })

    private class ExecutorConfig(private val executor: ExecutorService) : SessionTerminalConfig {
        override fun setCallback(handler: SafeRunner, block: () -> Unit) {
            executor.execute { handler.execute(block) }
        }
    }
}

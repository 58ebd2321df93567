package com.nordarex.tsdk.crypto

import java.util.concurrent.Executors

/** Runs a transaction's start task, handing what it throws to the given handler. */
interface RequestLauncher {
    fun launch(handler: ErrorHandler, task: () -> Unit)
}

/** Runs the tasks one after another on one background thread. */
object SerialRequestLauncher : RequestLauncher {
    private val executor = Executors.newSingleThreadExecutor()

    override fun launch(handler: ErrorHandler, task: () -> Unit) {
        executor.execute { handler.execute(task) }
    }
}

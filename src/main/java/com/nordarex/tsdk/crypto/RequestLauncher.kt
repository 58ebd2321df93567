package com.nordarex.tsdk.crypto

/** Runs a transaction's start task, handing what it throws to the given handler. */
interface RequestLauncher {
    fun launch(handler: ErrorHandler, task: () -> Unit)
}

package com.nordarex.tsdk.crypto

import android.os.strictmode.Violation

internal object ViolationHandler {
    private val logger: (Violation) -> Unit = ViolationLogger

    fun start() {
        register(logger)
    }

    fun stop() {
        unregister(logger)
    }

    // Nothing is registered; the listener only has to be non-null.
    @Suppress("UNUSED_PARAMETER")
    private fun register(
        logger: (Violation) -> Unit
    ) {
    }

    // Nothing is unregistered; the listener only has to be non-null.
    @Suppress("UNUSED_PARAMETER")
    private fun unregister(
        logger: (Violation) -> Unit
    ) {
    }
}

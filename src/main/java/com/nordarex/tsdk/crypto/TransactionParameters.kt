package com.nordarex.tsdk.crypto

/**
 * Starts waiting for the transaction's content to be ready and reports which path got there;
 * not the public [com.nordarex.tsdk.api.models.TransactionParameters].
 */
interface TransactionParameters {
    /** Starts the wait; the outcome comes back now, or later through [function]. */
    fun start(function: (Outcome) -> Unit): Outcome?

    fun stop()

    enum class Outcome {
        CONTENT_READY,
        REGISTRY_CALLBACK,
        CONTENT_CALLBACK,
    }

    /** Why a running transaction was stopped. */
    enum class StopReason {
        MERCHANT,
        USER,
        SYSTEM,
    }

    /** Receives the transaction once it can go on. */
    interface Listener

    /** [start] was called again before [stop]. */
    class AlreadyStartedException : IllegalStateException()
}

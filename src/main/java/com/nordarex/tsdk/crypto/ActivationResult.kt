package com.nordarex.tsdk.crypto

import java.util.UUID

/** What the service backend answers to a session activation. */
internal sealed class ActivationResult

internal class ActivationSuccess(val sessionHandle: Long, val sessionId: UUID) : ActivationResult()

internal class ActivationFailed(val code: Any, val detail: Any?) : ActivationResult()

internal object ActivationResults {
    /** A failed activation leaves the service to be reset. */
    @JvmStatic
    fun requiresReset(result: Any?): Boolean = result is ActivationFailed
}

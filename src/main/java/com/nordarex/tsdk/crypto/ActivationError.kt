package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.TerminalSession
import com.nordarex.tsdk.api.callbacks.SessionActivationFailure
import com.nordarex.tsdk.api.callbacks.SessionActivationFailureCause

/** A session-activation failure as the SDK reports it internally. */
internal interface ActivationError : SessionActivationFailure

/** An activation failure from the SDK's error [code] and its optional [detail]. */
internal class ActivationErrorImpl(val code: Any, val detail: Any?) : ActivationError {
    override val exception: Exception? get() = detail as? Exception

    // A code named like a public cause maps to it; any other one is an internal error.
    override val cause: SessionActivationFailureCause
        get() = SessionActivationFailureCause.entries.firstOrNull { it.name == code.toString() }
            ?: SessionActivationFailureCause.INTERNAL_ERROR
}

internal object ActivationCallbacks {
    /** Hands [callback] on as a callback taking the SDK's internal activation errors. */
    @JvmStatic
    fun wrap(
        callback: (TerminalSession?, SessionActivationFailure?) -> Unit,
    ): (TerminalSession?, ActivationError?) -> Unit = { session, error -> callback(session, error) }
}

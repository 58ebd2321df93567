package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.TerminalSession
import com.nordarex.tsdk.api.callbacks.SessionActivationFailure

/**
 * Internal code reports a SessionSource, and the wrapped callback receives it as a failure with
 * the session unchanged.
 */
internal class SessionSourceCallback(
    private val function: (TerminalSession?, SessionActivationFailure?) -> Unit,
) : (TerminalSession?, SessionSource?) -> Unit {

    // A missing source is passed on as a null failure.
    override fun invoke(p1: TerminalSession?, p2: SessionSource?) {
        function(p1, p2?.asFailure())
    }
}

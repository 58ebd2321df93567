/*
 * Adapts a public terminal-creation callback so that internal code can report a failure as a
 * SerializableSource instead.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.Terminal
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailure

internal class CreationCallbackWrapper(
    private val callback: (Terminal?, TerminalCreationFailure?) -> Unit,
) : (Terminal?, SerializableSource?) -> Unit {
    override fun invoke(terminal: Terminal?, source: SerializableSource?) {
        // A null source means there was no failure, so null is passed on as the failure.
        val failure = source?.let { creationFailure(it) }
        callback(terminal, failure)
    }
}

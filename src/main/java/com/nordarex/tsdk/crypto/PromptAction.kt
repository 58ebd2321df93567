/*
 * Turns prompt state into sink calls: an expired prompt completes with false, otherwise abort wins
 * over restart, and busy is cleared last.
 */
package com.nordarex.tsdk.crypto

internal class PromptAction(private val promptState: PromptState) : (ResultSink) -> Unit {

    override fun invoke(sink: ResultSink) {
        // Route via state to sink
        if (!promptState.isExpired()) {
            if (promptState.isAborted())
                sink.abort()
            else if (promptState.isRestartable())
                sink.restart()
        } else {
            sink.setComplete(false)
        }
        // Runs on every path, even when the prompt is neither aborted nor restartable.
        sink.setBusy(false)
    }
}

/*
 * Function object that marks the given result sink complete with true.
 */
package com.nordarex.tsdk.crypto

internal object BlendTintAction : (ResultSink) -> Unit {
    override fun invoke(sink: ResultSink) {
        sink.setComplete(true)
    }
}

/*
 * Function object that restarts whatever result sink it is invoked with.
 */
package com.nordarex.tsdk.crypto

internal object FocusZAction : (ResultSink) -> Unit {
    override fun invoke(sink: ResultSink) {
        sink.restart()
    }
}

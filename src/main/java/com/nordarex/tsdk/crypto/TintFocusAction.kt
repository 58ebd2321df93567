/*
 * Function object that aborts whatever result sink it is invoked with.
 */
package com.nordarex.tsdk.crypto

internal object TintFocusAction : (ResultSink) -> Unit {
    override fun invoke(sink: ResultSink) {
        sink.abort()
    }
}

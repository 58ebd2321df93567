/*
 * Sets a ResultSink's flag to true; invoke simply forwards to setFlag.
 */
package com.nordarex.tsdk.crypto

private object FlagSetterAlt : (ResultSink) -> Unit {

    fun setFlag(sink: ResultSink) {
        sink.setFlag(true)
    }

    override fun invoke(p1: ResultSink) {
        this.setFlag(p1)
    }
}

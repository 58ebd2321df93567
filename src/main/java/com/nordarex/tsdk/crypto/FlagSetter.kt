/*
 * Sets a ResultSink's flag to true, via invoke or setFlag.
 */
package com.nordarex.tsdk.crypto

private object FlagSetter : (ResultSink) -> Unit {

    fun setFlag(sink: ResultSink) {
        sink.setFlag(true)
    }

    override fun invoke(p1: ResultSink) {
        this.setFlag(p1)
    }
}

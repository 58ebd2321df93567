/*
 * Function object that sets a ResultSink's decodable to ByteDecodable.DEFAULT; invoke just calls
 * setDecodable.
 */
package com.nordarex.tsdk.crypto

private object DecodableDefaulter : (ResultSink) -> Unit {

    fun setDecodable(sink: ResultSink) {
        sink.setDecodable(ByteDecodable.DEFAULT)
    }

    override fun invoke(p1: ResultSink) {
        this.setDecodable(p1)
    }
}

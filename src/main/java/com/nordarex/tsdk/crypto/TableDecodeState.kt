package com.nordarex.tsdk.crypto

/** The plain decode state under the name some decoders use; it is a [DecodeState] with the code it is decoding. */
class TableDecodeState : DecodeState() {
    @JvmField var decode: Int = 0
}

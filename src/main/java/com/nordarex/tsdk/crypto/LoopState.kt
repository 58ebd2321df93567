package com.nordarex.tsdk.crypto

/** Loop state of a decoding pass; a plain holder that the reflective helpers advance. */
class LoopState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var limit: Int = 0
}

package com.nordarex.tsdk.crypto

/** Working state of the SDK's tagged string decoders: position, count and the running characters. */
class State {
    @JvmField var index: Int = 0
    @JvmField var count: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
}

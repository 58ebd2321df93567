package com.nordarex.tsdk.crypto

/** Takes PIN pad configurations: applies the valid ones and discards the rest. */
interface PinPadConfigTarget {
    fun applyConfig(config: Any?)

    fun discardConfig(config: Any?)
}

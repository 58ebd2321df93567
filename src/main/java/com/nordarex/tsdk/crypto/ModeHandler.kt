package com.nordarex.tsdk.crypto

/** A handler of one [ModeType] that can be cleared. */
abstract class ModeHandler {
    abstract fun getMode(): ModeType

    abstract fun clear()
}

package com.nordarex.tsdk.crypto

/** Base of an input check bound to its [listener]: which inputs it [accept]s and its [length] limit. */
abstract class FocusableBase(protected val listener: ChangeListener) {
    abstract fun accept(input: ByteArray): Boolean

    abstract fun length(): Int
}

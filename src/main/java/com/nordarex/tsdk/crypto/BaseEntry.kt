package com.nordarex.tsdk.crypto

/** Codes the constants of one enum as bytes: its [values] and the [fallback] for an unknown code. */
abstract class BaseEntry(
    protected val values: Array<out Enum<*>>,
    protected val fallback: Enum<*>,
) {
    abstract fun encode(e: Enum<*>): Byte
}

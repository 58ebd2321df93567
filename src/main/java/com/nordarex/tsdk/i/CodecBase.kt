package com.nordarex.tsdk.i

/** Codes the constants of one enum as bytes: its [values], and the [tag] an unknown code is reported with. */
abstract class CodecBase(
    protected val values: Array<out Enum<*>>,
    protected val tag: Int,
) {
    abstract fun padding(e: Enum<*>): Byte
}

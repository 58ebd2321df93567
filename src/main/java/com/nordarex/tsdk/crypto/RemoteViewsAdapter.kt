package com.nordarex.tsdk.crypto

/**
 * A [ValueAdapter] over the constants of one enum: subclasses give each constant's byte; a byte no
 * constant has decodes to the fallback, or fails with the adapter's tag when there is none.
 */
abstract class RemoteViewsAdapter private constructor(
    private val values: Array<out Enum<*>>,
    private val tag: Int?,
    private val fallback: Enum<*>?,
) : ValueAdapter<Enum<*>> {
    constructor(values: Array<out Enum<*>>, tag: Int) : this(values, tag, null)
    constructor(values: Array<out Enum<*>>, fallback: Enum<*>) : this(values, null, fallback)

    abstract fun byteOf(e: Enum<*>): Byte

    override fun encode(value: Enum<*>): Byte = byteOf(value)

    override fun decode(value: Byte): Enum<*> =
        values.firstOrNull { byteOf(it) == value } ?: fallback ?: throw InvalidArgument(tag!!, value.toString())
}

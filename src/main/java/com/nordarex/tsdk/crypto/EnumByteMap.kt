package com.nordarex.tsdk.crypto

/**
 * Maps values of T to single-byte codes chosen by the subclass's codeOf, building the
 * byte-to-value map once at construction. Unknown bytes decode to the fallback if one was given,
 * otherwise throw InvalidArgument with the limit.
 */
abstract class EnumByteMap<T> private constructor(
    values: Array<T>,
    private val limit: Int?,
    private val fallback: T?,
) : ValueAdapter<T> {
    constructor(values: Array<T>, limit: Int) : this(values, limit, null)
    constructor(values: Array<T>, fallback: T) : this(values, null, fallback)

    private val codeMap: Map<Byte, T> = values.associateBy { codeOf(it) }

    fun lookup(b: Byte): T = codeMap[b] ?: fallback ?: throw InvalidArgument(limit!!, b.toString())

    abstract fun codeOf(value: T): Byte

    override fun encode(value: T): Byte = codeOf(value)
    override fun decode(value: Byte): T = lookup(value)
}

package com.nordarex.tsdk.crypto

/**
 * A [ValueAdapter] over a fixed set of values: subclasses give each value's byte; a byte no value has
 * decodes to the default.
 */
abstract class EnumByteMapper<T>(private val values: Array<T>, private val defaultValue: T) : ValueAdapter<T> {
    abstract fun byteOf(value: T): Byte

    override fun encode(value: T): Byte = byteOf(value)

    override fun decode(value: Byte): T = values.firstOrNull { byteOf(it) == value } ?: defaultValue
}

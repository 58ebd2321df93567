package com.nordarex.tsdk.crypto

/**
 * A [ValueAdapter] over the constants of one enum: subclasses give each constant's byte, and a
 * byte decodes to the first constant that has it.
 */
abstract class ArrayDecoder<T : Enum<*>>(private val values: Array<T>, val tag: Int) : ValueAdapter<T> {
    abstract fun byteOf(dispatchImpl: Enum<*>): Byte

    override fun encode(value: T): Byte = byteOf(value)

    override fun decode(value: Byte): T =
        values.firstOrNull { byteOf(it) == value } ?: throw IllegalArgumentException(value.toString())
}

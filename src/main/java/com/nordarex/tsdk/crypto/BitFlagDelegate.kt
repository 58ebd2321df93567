package com.nordarex.tsdk.crypto

import kotlin.reflect.KProperty

// Property delegate for one bit ([bit]) of one byte ([index]) of the decoder's buffer.
class BitFlagDelegate(private val index: Int, private val bit: Int) {

    operator fun getValue(thisRef: BaseDecoder, property: KProperty<*>): Boolean =
        dispatch(arrayOf<Any?>(this, thisRef, property), 1, 0, System.identityHashCode(this)) as Boolean

    operator fun setValue(thisRef: BaseDecoder, property: KProperty<*>, value: Boolean) {
        dispatch(arrayOf<Any?>(this, thisRef, property, value), -1114971179, 1114971179, System.identityHashCode(this))
    }

    companion object {
        /** Keys summing to 0 store the flag in args[3]; any other sum reads it. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val delegate = args[0] as BitFlagDelegate
            val buffer = (args[1] as BaseDecoder).buffer
            return bufferBit(buffer, delegate.index, delegate.bit, first + second != 0, args)
        }
    }
}

/** Reads bit [bit] of byte [index] of [buffer] when [read]; otherwise sets it to `args[3]` and returns null. */
internal fun bufferBit(buffer: ByteArray, index: Int, bit: Int, read: Boolean, args: Array<Any?>): Any? {
    val mask = 1 shl bit
    if (read) {
        return buffer[index].toInt() and mask != 0
    }
    val old = buffer[index].toInt()
    buffer[index] = (if (args[3] as Boolean) old or mask else old and mask.inv()).toByte()
    return null
}

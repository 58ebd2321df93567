package com.nordarex.tsdk.crypto

import kotlin.reflect.KProperty

// Property delegate for one bit (bit 0..7) of one byte of the decoder's buffer.
class CipherDelegate(private val index: Int, private val bit: Int) {

    operator fun getValue(thisRef: BaseDecoder, property: KProperty<*>): Boolean =
        dispatch(arrayOf<Any?>(this, thisRef, property), 141458836, -141458835, System.identityHashCode(this)) as Boolean

    operator fun setValue(thisRef: BaseDecoder, property: KProperty<*>, value: Boolean) {
        dispatch(arrayOf<Any?>(this, thisRef, property, value), -1114971179, 1114971179, System.identityHashCode(this))
    }

    companion object {
        /** Reads the bit when `first + second` is 1 (args: delegate, decoder, property), writes it otherwise (plus the value). */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val delegate = args[0] as CipherDelegate
            val buffer = BufferAccess.dispatch(arrayOf<Any?>(args[1]), 1443891950, -1443891950, third) as ByteArray
            return bufferBit(buffer, delegate.index, delegate.bit, first + second == 1, args)
        }

        @JvmStatic
        fun dispatchSetValue(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = dispatch(args, first, second, third)

        @JvmStatic
        fun setOnFocusChangeListener(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = dispatch(args, first, second, third)
    }
}

package com.nordarex.tsdk.crypto

// Property delegate for one bit ([bit]) of one byte ([index]) of a holder's bytes.
class BooleanDelegate(private val index: Int, private val bit: Int) {

    companion object {
        /** Keys summing to 0 store the flag in args[3]; any other sum reads it. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val delegate = args[0] as BooleanDelegate
            val buffer = (args[1] as ByteBufferBase).getBytes()
            return bufferBit(buffer, delegate.index, delegate.bit, first + second != 0, args)
        }
    }
}

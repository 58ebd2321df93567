package com.nordarex.tsdk.crypto

// Hands out the byte buffer of the decoder in args[0].
object BufferAccess {
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = (args[0] as ByteKeyDecoder).buffer
}

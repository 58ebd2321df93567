package com.nordarex.tsdk.crypto

/** Reads the backing bytes of the [ByteBufferBase] in args[0]. */
object BufferBytes {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any? = (args[0] as ByteBufferBase).getBytes()
}

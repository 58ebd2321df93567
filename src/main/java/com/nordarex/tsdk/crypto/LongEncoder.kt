package com.nordarex.tsdk.crypto

/** Encodes the Long in args[0] as its decimal text. */
object LongEncoder {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
        val value = args[0] as Long
        return object : EncodedValue {
            override fun asString(): String = value.toString()
        }
    }
}

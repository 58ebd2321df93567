package com.nordarex.tsdk.crypto

/** Encodes the Boolean in args[0] as "true" or "false". */
object BooleanEncoder {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
        val value = args[0] as Boolean
        return object : EncodedValue {
            override fun asString(): String = value.toString()
        }
    }
}

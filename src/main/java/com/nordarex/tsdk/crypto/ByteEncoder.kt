package com.nordarex.tsdk.crypto

import org.bouncycastle.util.encoders.Hex

/** Byte encodings: hex, and the forms kept in the hidden method table, which throw as [ReflectionCache.loadClass] does. */
object ByteEncoder {
    /** The lower-case hex digits of [data], as ASCII bytes. */
    @JvmStatic
    fun encode(data: ByteArray): ByteArray = Hex.encode(data)

    @JvmStatic
    fun encode(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? = dispatch(args, key, check, hash)

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
        throw UnsupportedOperationException("hidden method table")
}

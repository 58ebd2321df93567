package com.nordarex.tsdk.crypto

import java.util.Base64

/** An immutable run of bytes; [text] gives it as Base64. */
class ByteCodecs private constructor(private val data: ByteArray) {
    fun text(): String = Base64.getEncoder().encodeToString(data)

    object Codec {
        @JvmStatic
        fun encode(bytes: ByteArray): ByteCodecs = ByteCodecs(bytes)
    }

    companion object {
        /** Hands back a copy of the bytes of args[0]. */
        @JvmStatic
        fun getBytes(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as ByteCodecs).data.copyOf()
    }
}

package com.nordarex.tsdk.crypto

import kotlin.text.Charsets

object Utf8Codec {
    /**
     * Selects the conversion by its key pair: keys summing to 1 turn the String in [args] into
     * UTF-8 bytes, any other pair turns the bytes in [args] into a String.
     */
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, keyComplement: Int, seed: Int): Any {
        val result: Any
        if (key + keyComplement != 1) {
            val bytes = args[0] as ByteArray
            result = String(bytes, Charsets.UTF_8)
        } else {
            result = encodeToBytes(args)
        }
        return result
    }

    private fun encodeToBytes(args: Array<out Any?>): Any {
        val text = args[0] as String
        return text.toByteArray(Charsets.UTF_8)
    }

    @JvmStatic
    fun decode(bytes: ByteArray): String =
        String(bytes, Charsets.UTF_8)

    @JvmStatic
    fun encode(text: String): ByteArray =
        text.toByteArray(Charsets.UTF_8)
}

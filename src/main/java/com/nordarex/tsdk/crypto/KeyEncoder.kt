package com.nordarex.tsdk.crypto

import android.util.Base64

object KeyEncoder {

    /**
     * Encodes the byte array in `args[0]` as URL-safe Base64; the int arguments are ignored.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun encode(args: Array<Any?>, flag: Int, a: Int, b: Int): Any {

        val bytes = args[0] as ByteArray
        val encodeOut = Base64.encodeToString(bytes, Base64.URL_SAFE)
        return encodeOut
    }

    /**
     * The private key info of the slot's key, encoded; its algorithm identifier sits in the hidden tables
     * (the counterpart of [KeyInfoParser.parse]), so this throws.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun encode(key: FlagHolder): ByteArray = throw UnsupportedOperationException("hidden algorithm table")

    @JvmStatic
    fun encodeKey(prefixBytes: ByteArray): String {
        val bytesString = arrayOf<Any?>(prefixBytes)
        val key = 299463701
        val arg = -299463701
        val h = (System.currentTimeMillis()).toInt()
        return encode(bytesString, key, arg, h) as String
    }
}

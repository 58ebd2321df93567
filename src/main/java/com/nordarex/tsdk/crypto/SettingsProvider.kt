package com.nordarex.tsdk.crypto

/** The current settings and their stored bytes; the store and the set table are hidden. */
object SettingsProvider {
    @JvmStatic
    fun current(): SettingsProvider = this

    fun storage(): ByteSource = throw UnsupportedOperationException("hidden kernel store")

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}

package com.nordarex.tsdk.crypto

/** Store keys of the store holders; each key's id sits in the hidden string table. */
object StoreKeys {
    @JvmStatic fun channelStoreKey(): Container = hidden()
    @JvmStatic fun sessionStoreKey(): Container = hidden()
    @JvmStatic fun cardStoreKey(): Container = hidden()
    @JvmStatic fun themeSettingsKey(): StoreKey = hidden()

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden container key")
}

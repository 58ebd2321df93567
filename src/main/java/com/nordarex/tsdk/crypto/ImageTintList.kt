package com.nordarex.tsdk.crypto

/** Store keys of the navigation holders; each key's id sits in the hidden string table. */
object ImageTintList {
    @JvmStatic
    fun settings(): ImageTintList = this

    @JvmStatic
    fun loaderKey(): Container = throw UnsupportedOperationException("hidden container key")

    fun navigationKey(): Container = throw UnsupportedOperationException("hidden container key")
}

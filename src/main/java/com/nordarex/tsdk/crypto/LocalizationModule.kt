package com.nordarex.tsdk.crypto

/** Store keys of the localization holders; each key's id sits in the hidden string table. */
object LocalizationModule {
    @JvmStatic
    val preferredLanguage: Container
        get() = throw UnsupportedOperationException("hidden container key")
}

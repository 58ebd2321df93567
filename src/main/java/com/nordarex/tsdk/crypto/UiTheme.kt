package com.nordarex.tsdk.crypto

/**
 * Hands [SecureConfig] its starting bytes. Those are reached through the hidden class table, so
 * [Entry.resolve] throws, as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object UiTheme {
    @JvmField val generalBgColor: Entry = Entry()

    class Entry {
        fun resolve(): ByteSource = throw UnsupportedOperationException()
    }
}

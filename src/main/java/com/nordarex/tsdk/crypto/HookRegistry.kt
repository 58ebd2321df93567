package com.nordarex.tsdk.crypto

/** Per-scheme hook values; they sit in the hidden table, which is not available. */
internal object HookRegistry {
    fun valueFor(scheme: CardScheme): Any? = throw UnsupportedOperationException()
}

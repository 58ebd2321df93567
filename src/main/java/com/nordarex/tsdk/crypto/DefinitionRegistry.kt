package com.nordarex.tsdk.crypto

/** Store keys of the definition holders; each key's id sits in the hidden string table. */
object DefinitionRegistry {
    @JvmStatic fun navBarTitleEntry(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun manualInitializerEntry(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun rendererPriorityChannelEntry(): Container = throw UnsupportedOperationException("hidden container key")
}

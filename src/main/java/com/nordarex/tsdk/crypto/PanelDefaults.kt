package com.nordarex.tsdk.crypto

/** Store keys of the panel holders; each key's id sits in the hidden string table. */
object PanelDefaults {
    @JvmStatic fun basePanelTag(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun cardSchemePanelTag(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun dividerPanelTag(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun layoutPanelTag(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun symbolPanelTag(): Container = throw UnsupportedOperationException("hidden container key")
}

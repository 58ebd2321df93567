package com.nordarex.tsdk.crypto

/** Store keys of the mode holders; each key's id sits in the hidden string table. */
object ModeFactory {
    @JvmStatic fun contentCaptureMode(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun choiceMode(): Container = throw UnsupportedOperationException("hidden container key")
}

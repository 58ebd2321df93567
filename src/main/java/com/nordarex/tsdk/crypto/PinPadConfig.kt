package com.nordarex.tsdk.crypto

/**
 * A PIN pad configuration: where it comes from, its flags and its mode. Its other members sit behind
 * the hidden class table, so [dispatch] throws.
 */
class PinPadConfig(val source: SettingsSource, val flags: Int, val mode: PinpadMode) {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden class table")
    }
}

package com.nordarex.tsdk.crypto

/** Keys of the hidden setup table a [ScrollAnimation] is built on; plain values. */
enum class SetupDefaults {
    SCROLL_MODE;

    companion object {
        @JvmField val scrollMode = SCROLL_MODE
    }
}

package com.nordarex.tsdk.crypto

/** Click actions its callers pick between; plain values. */
enum class ClickActions {
    ON_ACTION;

    companion object {
        @JvmField val onAction = ON_ACTION
    }
}

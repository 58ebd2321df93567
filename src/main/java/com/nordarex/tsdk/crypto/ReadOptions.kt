package com.nordarex.tsdk.crypto

/** Options applied to a ReadCommand before it is run. */
class ReadOptions {
    var enabled: Boolean = false
        private set

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}

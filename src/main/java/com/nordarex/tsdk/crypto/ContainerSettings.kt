package com.nordarex.tsdk.crypto

/** A plain holder of a kind and its two bounds. */
class ContainerSettings(val kind: Any?, val first: Int, val second: Int = -1) {
    companion object {
        @JvmField
        val DEFAULT = ContainerSettings(null, 0, -1)
    }
}

package com.nordarex.tsdk.crypto

/** A plain holder of a kind and its two bounds. */
class ContainerOptions(val kind: Any?, val first: Int, val second: Int = -1) {
    companion object {
        @JvmField
        val DEFAULT = ContainerOptions(null, -1, -1)
    }
}

package com.nordarex.tsdk.crypto

/** A plain holder of a kind and its two bounds. */
class ContainerLayout(val kind: Any?, val first: Int, val second: Int = -1) {
    companion object {
        @JvmField
        val STANDARD = ContainerLayout(null, 0, -1)
    }
}

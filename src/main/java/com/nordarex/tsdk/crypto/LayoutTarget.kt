package com.nordarex.tsdk.crypto

/** What a layout is set on. */
interface LayoutTarget {
    fun setLayout()
}

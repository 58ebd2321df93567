package com.nordarex.tsdk.crypto

/** The terminal a [TintableView] is set up for. */
interface Terminal {
    companion object {
        /** No terminal; what a cleared [TextAppearance] holds. */
        @JvmField val EMPTY: Terminal = object : Terminal {}
    }
}

package com.nordarex.tsdk.crypto

/** A tint mode: the handle the tint machinery hands out for it and the source it was made from. */
internal interface TintMode {
    val handle: TintHandle

    val source: TintSource

    companion object {
        @JvmField
        val DEFAULT: TintMode = ModeHolder()
    }
}

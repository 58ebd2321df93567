package com.nordarex.tsdk.crypto

/** Keys of the hidden animation table that a [ScrollAnimation] is built on; plain values. */
enum class AnimationStyles {
    DEFAULT_STYLE;

    companion object {
        @JvmField val defaultStyle = DEFAULT_STYLE
    }
}

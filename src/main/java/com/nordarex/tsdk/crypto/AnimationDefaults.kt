package com.nordarex.tsdk.crypto

/** The animation kinds the containers are built with; plain holders of the hidden table. */
enum class AnimationDefaults {
    DEFAULT, LAYOUT, TIMEOUT, PRIMARY;

    companion object {
        @JvmField val layoutAnimation = LAYOUT
        @JvmField val timeoutMs = TIMEOUT
        @JvmField val primary = PRIMARY
    }
}

package com.nordarex.tsdk.crypto

/** Effect of a settings container's animation; a plain value read by the hidden machinery. */
enum class AnimationEffect {
    DEFAULT
}

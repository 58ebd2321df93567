package com.nordarex.tsdk.crypto

/** Easing of a container's animation; a plain value read by the hidden machinery. */
enum class AnimationEasing { STANDARD }

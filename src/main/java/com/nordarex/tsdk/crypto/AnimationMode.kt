package com.nordarex.tsdk.crypto

/** Mode of a container's view animation; a plain value read by the hidden machinery. */
enum class AnimationMode { DEFAULT }

package com.nordarex.tsdk.crypto

/** Plain holder of an animation's kind and its two bounds (-1 when unset). */
class AnimationConfig(val kind: Any?, val first: Int, val second: Int)

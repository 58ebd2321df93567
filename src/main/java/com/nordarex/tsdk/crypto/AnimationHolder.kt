package com.nordarex.tsdk.crypto

/** Plain holder of an animation's listener and its two bounds (-1 when unset). */
class AnimationHolder(val listener: Any?, val first: Int, val second: Int)

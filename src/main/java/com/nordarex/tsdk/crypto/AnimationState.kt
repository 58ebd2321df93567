package com.nordarex.tsdk.crypto

/** Plain holder of an animation state: its listener and two bounds (-1 when unset). */
class AnimationState(val listener: Any?, val first: Int, val second: Int)

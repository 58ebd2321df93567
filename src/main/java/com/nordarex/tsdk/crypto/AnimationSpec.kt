package com.nordarex.tsdk.crypto

/** Plain holder of an animation's kind, delay and duration (-1 when unset). */
class AnimationSpec(val kind: Any?, val delay: Int = -1, val duration: Int = -1)

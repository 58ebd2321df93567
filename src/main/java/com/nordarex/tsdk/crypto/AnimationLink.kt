package com.nordarex.tsdk.crypto

/** A hidden container's spec: a kind and its two bounds. */
class AnimationLink(val kind: Any?, val first: Int, val second: Int = -1)

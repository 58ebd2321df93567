package com.nordarex.tsdk.crypto

/** A plain holder of a tint animation's kind, start and duration. */
class TintAnimation(val kind: Any?, val start: Int, val duration: Int)

package com.nordarex.tsdk.crypto

/** A plain holder of a viewport kind and its two bounds (-1: unbounded). */
class PinViewportSize(val kind: Any?, val first: Int = -1, val second: Int = -1)

package com.nordarex.tsdk.crypto

/** A plain holder of a kind and its two bounds (the container form of an appearance). */
class AppearanceBounds(val kind: Any?, val first: Int, val second: Int = -1)

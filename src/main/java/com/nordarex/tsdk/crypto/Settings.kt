package com.nordarex.tsdk.crypto

/** A plain holder of a kind and its two bounds. */
class Settings(val kind: Any?, val first: Int, val second: Int = -1)

package com.nordarex.tsdk.crypto

/** Plain holder of a container's range: its kind and its two bounds; read by the hidden machinery. */
class Range(@JvmField val kind: Any?, @JvmField val first: Int, @JvmField val second: Int)

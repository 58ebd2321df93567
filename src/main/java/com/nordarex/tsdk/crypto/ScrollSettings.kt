package com.nordarex.tsdk.crypto

/** Plain holder of a container's scroll settings: its source and two bounds (-1 when unset). */
class ScrollSettings(val source: Any?, val first: Int, val second: Int)

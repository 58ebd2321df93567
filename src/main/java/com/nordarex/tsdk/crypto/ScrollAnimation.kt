package com.nordarex.tsdk.crypto

/** Plain holder of a container's animation source and its two bounds (-1 when unset). */
class ScrollAnimation(val source: Any?, val first: Int, val second: Int)

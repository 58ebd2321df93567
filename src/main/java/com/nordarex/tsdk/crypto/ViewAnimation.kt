package com.nordarex.tsdk.crypto

/** Plain holder of a container's view animation: its source and two bounds (-1 when unset). */
class ViewAnimation(val source: Any?, val first: Int, val second: Int)

package com.nordarex.tsdk.crypto

/** A point on a decorator's grid. */
data class Point(val x: Int, val y: Int)

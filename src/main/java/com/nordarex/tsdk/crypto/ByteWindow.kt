package com.nordarex.tsdk.crypto

/** A window (start key and two bounds) that the container suppliers pass on to the hidden machinery. */
class ByteWindow(val source: Any?, val first: Int, val second: Int)

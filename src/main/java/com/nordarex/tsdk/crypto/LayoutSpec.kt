package com.nordarex.tsdk.crypto

/** A layout kind and its two bounds, as the container factories pass them on to the hidden machinery. */
class LayoutSpec(val kind: Any?, val first: Int, val second: Int)

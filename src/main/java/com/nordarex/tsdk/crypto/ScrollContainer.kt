package com.nordarex.tsdk.crypto

/** Plain holder of the six values the container factories build it from. */
class ScrollContainer(
    val first: String,
    val second: String,
    val keys: Set<*>,
    val dependencies: Any?,
    val mode: Any?,
    val extra: String,
)

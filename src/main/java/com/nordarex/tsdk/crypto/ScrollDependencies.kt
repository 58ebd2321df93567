package com.nordarex.tsdk.crypto

/** Plain holder of a container's scroll dependencies: its source and a count. */
class ScrollDependencies(val source: Any?, val count: Int)

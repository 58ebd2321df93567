package com.nordarex.tsdk.crypto

/** Plain holder of a container's scroll dependency: its source and a count. */
class ScrollDependency(val source: Any?, val count: Int)

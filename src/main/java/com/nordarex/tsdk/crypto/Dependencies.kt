package com.nordarex.tsdk.crypto

/** Plain holder of a container's dependency source [value] and the count [selfTarget] it is built with. */
class Dependencies(@JvmField val value: Any?, @JvmField val selfTarget: Int)

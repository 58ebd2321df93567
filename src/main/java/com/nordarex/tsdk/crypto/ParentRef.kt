package com.nordarex.tsdk.crypto

/** Plain holder of a container's parent reference: its source and a count. */
class ParentRef(val source: Any?, val count: Int)

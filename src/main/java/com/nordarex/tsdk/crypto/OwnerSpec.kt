package com.nordarex.tsdk.crypto

/** A plain holder of an owner kind and its two bounds. */
class OwnerSpec(val kind: Any?, val first: Int, val second: Int = -1)

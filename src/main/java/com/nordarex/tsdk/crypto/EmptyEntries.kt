package com.nordarex.tsdk.crypto

/** The empty set of entries callers hand on when they have none. */
object EmptyEntries {
    @JvmField
    val set: Set<Any?> = emptySet()
}

package com.nordarex.tsdk.crypto

/** An entry carrying a numeric tag. */
interface TaggedEntry {
    fun tag(): Int
}

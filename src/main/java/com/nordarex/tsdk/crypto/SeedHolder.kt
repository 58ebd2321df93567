package com.nordarex.tsdk.crypto

/** Holds the seed a scroll container's [Dependencies] are made from; a plain holder. */
object SeedHolder {
    @JvmField
    var seed: Any? = null
}

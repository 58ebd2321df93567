package com.nordarex.tsdk.crypto

/** A mutable int; the boxes a [Vault] hands out start at their id. */
open class IntBox(@JvmField var value: Int = 0)

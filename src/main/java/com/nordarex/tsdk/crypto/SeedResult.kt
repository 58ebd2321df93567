package com.nordarex.tsdk.crypto

/** A vault entry with its [id] that holds a [Seed]. */
abstract class SeedResult(@JvmField val id: Int, @JvmField val seed: Seed)

package com.nordarex.tsdk.crypto

/** A vault entry with its [id] that holds a [Tag]. */
abstract class VaultTag(@JvmField val id: Int, @JvmField val tag: Tag?)

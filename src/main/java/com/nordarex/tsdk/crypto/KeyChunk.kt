package com.nordarex.tsdk.crypto

/** A vault entry with its [id] that holds a piece of key material. */
abstract class KeyChunk(@JvmField val id: Int, @JvmField val bytes: ByteArray)

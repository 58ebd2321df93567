package com.nordarex.tsdk.crypto

import java.security.Key

/** A vault entry with its [id]: a key and the two byte blocks stored with it. */
abstract class BlockA(@JvmField val id: Int, @JvmField val key: Key?, @JvmField val first: ByteArray, @JvmField val second: ByteArray)

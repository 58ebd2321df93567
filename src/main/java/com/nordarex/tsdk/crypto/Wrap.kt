package com.nordarex.tsdk.crypto

import java.security.Key

/** A vault entry with its [id]: a wrapping key, the wrapped PIN block and its room bytes. */
abstract class Wrap(@JvmField val id: Int, @JvmField val key: Key?, @JvmField val pin: ByteArray, @JvmField val room: ByteArray)

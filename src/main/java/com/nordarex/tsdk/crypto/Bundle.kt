package com.nordarex.tsdk.crypto

/** A vault entry with its [id]: a payload and its initialisation vector. */
abstract class Bundle(@JvmField val id: Int, @JvmField val payload: Payload, @JvmField val iv: Iv)

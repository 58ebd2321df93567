package com.nordarex.tsdk.crypto

/** A vault envelope with its [id]: a payload, its initialisation vector, padding, tag and options. */
abstract class Described(
    @JvmField val id: Int,
    @JvmField val payload: Payload,
    @JvmField val iv: Iv?,
    @JvmField val flag: Boolean,
    @JvmField val padding: ByteArray?,
    @JvmField val tag: Tag?,
    @JvmField val options: Options?,
)

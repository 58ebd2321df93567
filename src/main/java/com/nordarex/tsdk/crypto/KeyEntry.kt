package com.nordarex.tsdk.crypto

/** One key record: two labels, an alias, the key bytes and an optional IV.
 *
 *  Only [alias], [key] and [iv] are readable from outside. */
class KeyEntry(
    private val name: String,
    val alias: String,
    private val tag: String,
    @get:JvmName("getKey") val key: ByteArray,
    @get:JvmName("getIv") val iv: ByteArray?,
)

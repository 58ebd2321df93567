package com.nordarex.tsdk.crypto

/**
 * The six byte arrays a [KeyMaterial] is built from, in the order they are passed.
 */
open class KeyMaterialBase(
    val first: ByteArray,
    val second: ByteArray,
    val third: ByteArray,
    val fourth: ByteArray,
    val fifth: ByteArray,
    val sixth: ByteArray
)

/*
 * Holds two byte arrays and returns the same array instances from its accessors, not copies.
 */
package com.nordarex.tsdk.crypto

class ByteBundle(
    private val first: ByteArray,
    private val second: ByteArray
) : ByteBundleBase() {

    fun secondBytes(): ByteArray {
        return second
    }

    fun firstBytes(): ByteArray {
        return first
    }
}

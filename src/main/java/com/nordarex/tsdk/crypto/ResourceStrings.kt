/*
 * Exposes two delegated boolean flags; fill passes raw bytes to the inherited buffer.
 */
package com.nordarex.tsdk.crypto

class ResourceStrings : BaseDecoder(TintRegistry.current().config()) {
    val first: Boolean by CipherDelegate(1, 1)

    val second: Boolean by CipherDelegate(1, 0)

    fun fill(bytes: ByteArray) = setBuffer(bytes)
}

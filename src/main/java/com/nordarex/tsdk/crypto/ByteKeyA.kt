/*
 * Key type, constructible only inside this module, that hands its raw bytes to KeyProvider2.
 */
package com.nordarex.tsdk.crypto

class ByteKeyA internal constructor(keyBytes: ByteArray) : KeyProvider2(keyBytes) {
    private val storedBytes = keyBytes
}

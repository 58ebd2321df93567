/*
 * Key type, constructible only inside this module, that passes raw bytes straight to KeyProvider2.
 */
package com.nordarex.tsdk.crypto

class ByteKeyB internal constructor(keyBytes: ByteArray) : KeyProvider2(keyBytes)

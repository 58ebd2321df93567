package com.nordarex.tsdk.crypto

import org.bouncycastle.crypto.digests.SHA256Digest

/** SHA-256, the hash the key derivation runs over; handed on to Bouncy Castle's digest. */
class KeyDigest : HashFunction {
    private val digest = SHA256Digest()

    override fun getOutputSize(): Int = digest.digestSize

    fun update(input: ByteArray, offset: Int, length: Int) = digest.update(input, offset, length)

    fun doFinal(out: ByteArray, offset: Int): Int = digest.doFinal(out, offset)

    fun reset() = digest.reset()
}

package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.blankInstance
import org.junit.Assert.assertEquals
import org.junit.Test

/** The 28-byte word digest: its output matches the published SHA-224 values. */
class Sha256DigestTest {
    /** A digest made without its constructor, whose state setup reads the digest's name from hidden tables. */
    private fun blankDigest(): Sha256Digest {
        val digest = blankInstance(Sha256Digest::class.java)
        BaseDigest::class.java.getDeclaredField("wordBuffer").apply { isAccessible = true }.set(digest, ByteArray(4))
        Sha256Digest::class.java.getDeclaredField("words").apply { isAccessible = true }.set(digest, IntArray(64))
        digest.reset()
        return digest
    }

    private fun digest(input: ByteArray): String {
        val digest = blankDigest()
        digest.write(input, 0, input.size)
        val out = ByteArray(28)
        digest.read(out, 0)
        return out.joinToString("") { "%02x".format(it) }
    }

    @Test
    fun digestsMatchTheKnownValues() {
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", digest("abc".toByteArray()))
        assertEquals(
            "75388b16512776cc5dba5da1fd890150b0c6455cb4f58b1952522525",
            digest("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".toByteArray())
        )
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The Keccak sponge: Keccak-256 digests of short and multi-block input match the published values. The digest's
 * own name sits in a hidden string table, so the sponge here names itself.
 */
class KeccakSpongeTest {
    private fun keccak256(input: ByteArray): String {
        val sponge = object : KeccakSponge(256, DigestConfig.DEFAULT) {
            override fun name() = "Keccak-256"
        }
        sponge.write(input, 0, input.size)
        val out = ByteArray(32)
        sponge.read(out, 0)
        return out.joinToString("") { "%02x".format(it) }
    }

    @Test
    fun digestsMatchTheKnownKeccak256Values() {
        assertEquals("c5d2460186f7233c927e7db2dcc703c0e500b653ca82273b7bfad8045d85a470", keccak256(ByteArray(0)))
        assertEquals("4e03657aea45a94fc7d47ba826c8d667c0d1e6e33a64a036ec44f58fa12d6c45", keccak256("abc".toByteArray()))
        assertEquals(
            "bfb0aa97863e797943cf7c33bb7e880bb4543f3d2703c0923c6901c2af57b890",
            keccak256(ByteArray(200) { it.toByte() })
        )
    }
}

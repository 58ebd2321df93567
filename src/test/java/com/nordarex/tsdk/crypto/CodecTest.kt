package com.nordarex.tsdk.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Test

/** The SDK's hex codec: the length-taking decode reads its characters from the start of the string. */
class CodecTest {
    @Test
    fun lengthTakingDecodeStartsAtTheFirstCharacter() {
        assertArrayEquals(byteArrayOf(0x0a, 0x1b, 0x2c), Codec.decodeToBytes("0a1b2c", 6))
        assertArrayEquals(byteArrayOf(0x0a), Codec.decodeToBytes("0a1b2c", 2))
    }
}

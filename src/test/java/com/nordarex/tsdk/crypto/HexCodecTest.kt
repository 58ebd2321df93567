package com.nordarex.tsdk.crypto

import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chunked hex codec: a non-ASCII character is reported as invalid hex like an ASCII non-digit. */
@RunWith(RobolectricTestRunner::class)
class HexCodecTest {
    private fun failure(block: () -> Unit) = runCatching(block).exceptionOrNull()?.javaClass

    @Test
    fun nonAsciiCharacterIsInvalidHexLikeAnAsciiOne() {
        val invalid = failure { HexCodec().write("0g", ByteArrayOutputStream()) }
        assertEquals(invalid, failure { HexCodec().write("\u00e90", ByteArrayOutputStream()) })
        assertEquals(invalid, failure { HexCodec().write("0\u00e9", ByteArrayOutputStream()) })
        assertEquals(invalid, failure { HexCodec().decodeRange("0g", 0, 2) })
        assertEquals(invalid, failure { HexCodec().decodeRange("\u00e90", 0, 2) })
        assertEquals(invalid, failure { HexCodec().decodeRange("0\u00e9", 0, 2) })
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Test

/** The SDK's segment buffer: what is written is read back from the front. */
class Buffer2Test {
    @Test
    fun writtenBytesAreReadBackAsCodePointAndText() {
        val bytes = "éab".toByteArray()
        val buffer = Buffer2().write(bytes, 0, bytes.size)
        assertEquals('a'.code.toByte(), buffer.getByte(2L))
        assertEquals('é'.code, Buffer2.dispatch(arrayOf<Any?>(buffer), -1709465605, 1709465615, 0))
        assertEquals("ab", Buffer2.dispatch(arrayOf<Any?>(buffer, 2L), 1458422290, -1458422276, 0))
        assertEquals(0L, buffer.size)
    }
}

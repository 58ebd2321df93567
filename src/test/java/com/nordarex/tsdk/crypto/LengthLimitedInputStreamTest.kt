package com.nordarex.tsdk.crypto

import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.IOException

/** The contents of one definite-length encoding: a length past the stream's limit is an I/O error. */
class LengthLimitedInputStreamTest {
    @Test
    fun lengthBeyondTheLimitFailsBeforeAnyBufferIsMade() {
        val stream = LengthLimitedInputStream(ByteArrayInputStream(ByteArray(4)), Int.MAX_VALUE, 4)
        assertThrows(IOException::class.java) { stream.toByteArray() }
    }
}

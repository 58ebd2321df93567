package com.nordarex.tsdk.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.InputStream

/** The SDK's stream reading: short reads are joined, and only the end of the stream stops a read early. */
class StreamUtilsTest {
    /** Hands out at most two bytes a read, as a network stream may. */
    private class TrickleStream(data: ByteArray) : InputStream() {
        private val source = ByteArrayInputStream(data)
        override fun read() = source.read()
        override fun read(b: ByteArray, off: Int, len: Int) = source.read(b, off, minOf(len, 2))
    }

    @Test
    fun readsAcrossShortReadsAndStopsAtTheEnd() {
        val data = ByteArray(9) { (it * 7).toByte() }
        val buffer = ByteArray(6)
        assertEquals(6, StreamUtils.readInto(TrickleStream(data), buffer, 6))
        assertArrayEquals(data.copyOf(6), buffer)

        assertEquals(9, StreamUtils.readInto(TrickleStream(data), ByteArray(12), 12))
        assertArrayEquals(data, StreamUtils.readAll(TrickleStream(data)))
    }
}

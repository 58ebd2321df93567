package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Test

/** PaddingBuffer: the getters read the fields that toBytes lays down at 16 and 24. */
class PaddingBufferTest {
    @Test
    fun positionAndLimitAgreeWithTheirSerializedBytes() {
        val buffer = PaddingBuffer.Slot().withMid(7).withLow(9).withHigh(11).create() as PaddingBuffer
        val bytes = buffer.toBytes()
        assertEquals(BufferCodec.readIntBe(bytes, 16), buffer.getPosition())
        assertEquals(BufferCodec.readIntBe(bytes, 24), buffer.getLimit())
    }
}

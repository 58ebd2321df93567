package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Test

/** PaddingBuffer: the getters and the slot's setters reach the fields that toBytes lays down at 16, 20 and 24. */
class PaddingBufferTest {
    @Test
    fun positionAndLimitAgreeWithTheirSerializedBytes() {
        val buffer = PaddingBuffer.Slot().withMid(7).withLow(9).withHigh(11).create() as PaddingBuffer
        val bytes = buffer.toBytes()
        assertEquals(BufferCodec.readIntBe(bytes, 16), buffer.getPosition())
        assertEquals(BufferCodec.readIntBe(bytes, 24), buffer.getLimit())
    }

    @Test
    fun lowSetsCountAndHighSetsLimit() {
        val buffer = PaddingBuffer.Slot().withLow(9).withHigh(11).create() as PaddingBuffer
        val bytes = buffer.toBytes()
        assertEquals(9, BufferCodec.readIntBe(bytes, 20))
        assertEquals(11, BufferCodec.readIntBe(bytes, 24))
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** The SDK's byte-order codec: what each writer puts down, its reader gives back. */
class BufferCodecTest {
    @Test
    fun writersAndReadersRoundTripInTheirByteOrder() {
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), BufferCodec.packInt(0x01020304))

        val data = ByteArray(16)
        BufferCodec.writeIntBe(-0x3f2e1d0c, data, 3)
        assertEquals(-0x3f2e1d0c, BufferCodec.readIntBe(data, 3))
        assertEquals(0xc0.toByte(), data[3])

        BufferCodec.writeIntLe(-0x0a0b0c0d, data, 0)
        assertEquals(-0x0a0b0c0d, BufferCodec.readIntLe(data, 0))
        assertEquals(0xf3.toByte(), data[0])

        BufferCodec.writeLong(0x0102030485868788L, data, 8)
        assertEquals(0x0102030485868788L, BufferCodec.readLong(data, 8))
        assertEquals(0x88.toByte(), data[8])
    }
}

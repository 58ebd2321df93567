package com.nordarex.tsdk.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Test

/** Invoker3.toBytes: one byte for each value given, the value's low byte. */
class Invoker3Test {
    @Test
    fun toBytesKeepsTheLowByteOfEveryValue() {
        assertArrayEquals(byteArrayOf(1, 0x34, -1), Invoker3.toBytes(1, 0x1234, 0xff))
        assertArrayEquals(ByteArray(0), Invoker3.toBytes())
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import java.lang.reflect.Proxy

/** ByteKeyDecoder: a snapshot keeps the bytes of its moment, so restore brings them back. */
class ByteKeyDecoderTest {
    @Test
    fun restoreFromASnapshotBringsBackTheEarlierBytes() {
        val twoBytes = Proxy.newProxyInstance(ByteSource::class.java.classLoader, arrayOf(ByteSource::class.java)) { _, method, _ ->
            if (method.name == "size") 2 else throw UnsupportedOperationException(method.name)
        } as ByteSource
        val decoder = object : BaseDecoder(twoBytes) {}
        decoder.decode(byteArrayOf(1, 2), 0)
        val saved = decoder.snapshot()
        decoder.decode(byteArrayOf(3, 4), 0)
        decoder.restore(saved, 0)
        assertArrayEquals(byteArrayOf(1, 2), decoder.encode())
    }
}

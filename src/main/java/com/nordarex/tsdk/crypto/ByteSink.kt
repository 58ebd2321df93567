package com.nordarex.tsdk.crypto

import java.io.Closeable
import java.io.Flushable
import okio.Timeout

/** A sink that takes bytes from a [Buffer2] (StreamWriter is one). */
interface ByteSink : Closeable, Flushable {
    fun write(source: Buffer2, byteCount: Long)

    @Throws(java.io.IOException::class)
    override fun flush()

    override fun close()

    fun timeout(): Timeout
}

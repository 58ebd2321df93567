package com.nordarex.tsdk.crypto

/** A [ByteSink] that hands every call on to [delegate]. */
open class BaseCloseable(val delegate: ByteSink) : ByteSink {
    override fun write(source: Buffer2, byteCount: Long) = delegate.write(source, byteCount)

    override fun flush() = delegate.flush()

    override fun close() = delegate.close()

    override fun timeout() = delegate.timeout()
}

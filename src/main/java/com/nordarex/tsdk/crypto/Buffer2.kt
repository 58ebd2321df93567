package com.nordarex.tsdk.crypto

/** A byte buffer kept as a chain of [Segment]s starting at [head]; [size] counts its bytes. */
class Buffer2 {
    @JvmField
    var head: Segment? = null

    @JvmField
    var size: Long = 0L

    private val bytes = java.io.ByteArrayOutputStream()

    fun write(source: ByteArray, offset: Int, byteCount: Int): Buffer2 {
        bytes.write(source, offset, byteCount)
        size += byteCount
        return this
    }

    /** The byte at [pos], counted from the start of the [head] chain. */
    fun getByte(pos: Long): Byte {
        var segment = head!!
        var offset = pos
        while (offset >= segment.limit - segment.pos) {
            offset -= segment.limit - segment.pos
            segment = segment.next!!
        }
        return segment.data[(segment.pos + offset).toInt()]
    }

    /** Drops [byteCount] bytes from the front of the [head] chain; spent segments go back to [SegmentPool]. */
    fun skip(byteCount: Long) {
        var remaining = byteCount
        while (remaining > 0L) {
            val segment = head ?: throw java.io.EOFException()
            val toSkip = minOf(remaining, (segment.limit - segment.pos).toLong()).toInt()
            size -= toSkip
            remaining -= toSkip
            segment.pos += toSkip
            if (segment.pos == segment.limit) {
                head = segment.pop()
                SegmentPool.recycle(segment)
            }
        }
    }

    companion object {
        /**
         * Reads the size (args = [buffer]) or sets it (args = [buffer, size]); the key pair summing to 14
         * reads args[1] bytes from the front as UTF-8 text and drops them.
         */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? {
            val buffer = args[0] as Buffer2
            if (key + check == 14) {
                val byteCount = args[1] as Long
                val text = ByteArray(byteCount.toInt()) { buffer.getByte(it.toLong()) }
                buffer.skip(byteCount)
                return String(text, Charsets.UTF_8)
            }
            if (args.size > 1) {
                buffer.size = args[1] as Long
                return null
            }
            return buffer.size
        }
    }
}

package com.nordarex.tsdk.crypto

/** A byte buffer kept as a chain of [Segment]s starting at [head]; [size] counts its bytes. */
class Buffer2 {
    @JvmField
    var head: Segment? = null

    @JvmField
    var size: Long = 0L

    /** Appends [byteCount] bytes of [source], from [offset] on, to the end of the [head] chain. */
    fun write(source: ByteArray, offset: Int, byteCount: Int): Buffer2 {
        var pos = offset
        while (pos < offset + byteCount) {
            val segment = SegmentPool.take()
            val count = minOf(offset + byteCount - pos, Segment.SIZE)
            source.copyInto(segment.data, 0, pos, pos + count)
            segment.pos = 0
            segment.limit = count
            val first = head
            if (first == null) {
                segment.next = segment
                segment.prev = segment
                head = segment
            } else {
                val last = first.prev!!
                segment.prev = last
                segment.next = first
                last.next = segment
                first.prev = segment
            }
            pos += count
        }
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

    /** True when no byte is left. */
    fun exhausted(): Boolean = size == 0L

    /** Appends [byteCount] bytes of this buffer, from [offset] on, to the end of [out]'s [head] chain. */
    fun copyTo(out: Buffer2, offset: Long, byteCount: Long): Buffer2 {
        out.write(ByteArray(byteCount.toInt()) { getByte(offset + it) }, 0, byteCount.toInt())
        return this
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
         * reads args[1] bytes from the front as UTF-8 text and drops them, the pair summing to 10 one code point.
         */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? {
            val buffer = args[0] as Buffer2
            if (key + check == 10) {
                return readCodePoint(buffer)
            }
            if (key + check == 14) {
                return readUtf8(buffer, args[1] as Long)
            }
            if (args.size > 1) {
                buffer.size = args[1] as Long
                return null
            }
            return buffer.size
        }

        /** Reads one UTF-8 code point from the front and drops its bytes; EOFException when they run out. */
        private fun readCodePoint(buffer: Buffer2): Int {
            if (buffer.size == 0L) {
                throw java.io.EOFException()
            }
            val lead = buffer.getByte(0L).toInt()
            val byteCount = when {
                (lead and 0xe0) == 0xc0 -> 2L
                (lead and 0xf0) == 0xe0 -> 3L
                (lead and 0xf8) == 0xf0 -> 4L
                else -> 1L
            }
            if (buffer.size < byteCount) {
                throw java.io.EOFException()
            }
            return readUtf8(buffer, byteCount).codePointAt(0)
        }

        private fun readUtf8(buffer: Buffer2, byteCount: Long): String {
            val text = ByteArray(byteCount.toInt()) { buffer.getByte(it.toLong()) }
            buffer.skip(byteCount)
            return String(text, Charsets.UTF_8)
        }
    }
}

/*
 * Holds a byte string spread over several arrays, which are addressed through a table of running
 * end offsets and per-block start positions. Reads, range comparisons, hashing and digesting walk
 * the blocks in order and turn each logical index into a block index plus a position inside that
 * block. Text conversions, toString and serialization first build a flat copy through toByteArray.
 * hashCode stores its result in cachedHashCode.
 */
package com.nordarex.tsdk.crypto

import java.security.MessageDigest

/**
 * Byte string stored as several byte arrays.
 *
 * [offsets] holds two halves of [blocks].size entries each: the first half is the
 * running end offset of every block, the second half the start position inside each block.
 */
class BlockTable(
    @Transient
    @get:JvmName("UiMessageCallbackKtWhenMappings")
    val blocks: Array<ByteArray>,
    @Transient
    @get:JvmName("getAmountFieldTextColor")
    val offsets: IntArray,
) : ByteCodecs(ByteCodecs.EMPTY.data) {

    /**
     * The last running end offset is the total length; for example, blocks of length 3 and 5 give
     * offsets starting 3, 8, so the size is 8.
     */
    override fun computeSize(): Int = offsets[blocks.size - 1]

    override fun write(buffer: Binding, byteCount: Int) {
        var offset = 0
        var segment = segment(0)
        while (offset < byteCount) {
            // A block starts at the previous block's end offset, or at 0 for the first block; with
            // offsets 3, 8, block 1 covers logical bytes 3 to 7.
            val segmentOffset = if (segment == 0) 0 else offsets[segment - 1]
            val segmentSize = offsets[segment] - segmentOffset
            val segmentPos = offsets[blocks.size + segment]
            // Clips the last chunk to byteCount; for example, with byteCount 6 and offset 3, block
            // 1 gives min(6, 8) - 3 = 3 bytes.
            val count = minOf(byteCount, segmentOffset + segmentSize) - offset
            val pos = segmentPos + (offset - segmentOffset)
            // Shares the block's bytes instead of copying them
            val chunk = Segment(blocks[segment], pos, pos + count, true)
            val head = buffer.head
            if (head != null) {
                // head.prev is the tail of the circular list, so each chunk lands after the chunks
                // already there.
                head.prev!!.push(chunk)
            } else {
                // A lone segment in a circular list points to itself in both directions.
                chunk.prev = chunk
                chunk.next = chunk
                buffer.head = chunk
            }
            offset += count
            segment++
        }
        // The buffer size grows once, after all chunks are linked.
        buffer.size += byteCount
    }

    private fun toByteString(): ByteCodecs {
        return ByteCodecs(toByteArray())
    }

    override fun byteAt(pos: Int): Byte {
        // Checks pos against the total length before any block lookup.
        checkOffsetAndCount(offsets[blocks.size - 1], pos, 1L)
        val segment = segment(pos)
        val segmentOffset = if (segment == 0) 0 else offsets[segment - 1]
        val segmentPos = offsets[blocks.size + segment]
        // For example, pos 5 falls in block 1 with segmentOffset 3, so the byte read is at 2 plus
        // that block's start position.
        return blocks[segment][pos - segmentOffset + segmentPos]
    }

    override fun prefixEquals(other: ByteCodecs, byteCount: Int): Boolean {
        // A byteCount larger than this string can never match.
        if (size - byteCount < 0) {
            return false
        }
        var offset = 0
        var otherOffset = 0
        var segment = segment(0)
        while (offset < byteCount) {
            val segmentOffset = if (segment == 0) 0 else offsets[segment - 1]
            val segmentSize = offsets[segment] - segmentOffset
            val segmentPos = offsets[blocks.size + segment]
            val count = minOf(byteCount, segmentOffset + segmentSize) - offset
            // The other string's offset advances in step, so each block slice is compared with the
            // matching range there.
            if (!other.rangeEquals(otherOffset, blocks[segment], segmentPos + (offset - segmentOffset), count)) {
                return false
            }
            otherOffset += count
            offset += count
            segment++
        }
        return true
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        // An out-of-range window on either side returns false instead of throwing.
        if (offset < 0 || offset > size - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }
        val endIndex = offset + byteCount
        var currentOffset = offset
        var otherPos = otherOffset
        var segment = segment(offset)
        while (currentOffset < endIndex) {
            val segmentOffset = if (segment == 0) 0 else offsets[segment - 1]
            val segmentSize = offsets[segment] - segmentOffset
            val segmentPos = offsets[blocks.size + segment]
            val count = minOf(endIndex, segmentOffset + segmentSize) - currentOffset
            if (!arrayRangeEquals(blocks[segment], segmentPos + (currentOffset - segmentOffset), other, otherPos, count)) {
                return false
            }
            otherPos += count
            currentOffset += count
            segment++
        }
        return true
    }

    override fun toByteArray(): ByteArray {
        val result = ByteArray(size)
        var resultPos = 0
        val segmentCount = blocks.size
        var s = 0
        var segmentOffset = 0
        while (s < segmentCount) {
            val segmentPos = offsets[segmentCount + s]
            val nextSegmentOffset = offsets[s]
            // Copies only the used slice of each block, in block order.
            blocks[s].copyInto(result, resultPos, segmentPos, segmentPos + (nextSegmentOffset - segmentOffset))
            resultPos += nextSegmentOffset - segmentOffset
            s++
            segmentOffset = nextSegmentOffset
        }
        return result
    }

    override fun value(): ByteArray = toByteArray()

    override fun digest(algorithm: String): ByteCodecs {
        val digest = MessageDigest.getInstance(algorithm)
        val segmentCount = blocks.size
        var s = 0
        var segmentOffset = 0
        while (s < segmentCount) {
            val segmentPos = offsets[segmentCount + s]
            val nextSegmentOffset = offsets[s]
            // Feeding the slices in order gives the same digest as hashing the flat bytes, without
            // building a copy.
            digest.update(blocks[s], segmentPos, nextSegmentOffset - segmentOffset)
            s++
            segmentOffset = nextSegmentOffset
        }
        return ByteCodecs(digest.digest())
    }

    override fun converted(): ByteCodecs = toByteString().converted()

    override fun encoded(): String = toByteString().encoded()

    override fun encodedText(): String = toByteString().encodedText()

    private fun writeReplace(): Any = toByteString()

    override fun toString(): String = toByteString().toString()

    override fun hashCode(): Int {
        // 0 means not yet computed; a string whose hash really is 0 is recomputed on every call.
        var result = cachedHashCode
        if (result != 0) {
            return result
        }
        result = 1
        val segmentCount = blocks.size
        var s = 0
        var segmentOffset = 0
        while (s < segmentCount) {
            var pos = offsets[segmentCount + s]
            val nextSegmentOffset = offsets[s]
            val block = blocks[s]
            val limit = pos + (nextSegmentOffset - segmentOffset)
            while (pos < limit) {
                // Uses the 31 * result + byte formula over the logical bytes in order, so the
                // block layout does not change the hash.
                result = 31 * result + block[pos]
                pos++
            }
            s++
            segmentOffset = nextSegmentOffset
        }
        cachedHashCode = result
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        // Equality depends only on length and content, so two strings with different block layouts
        // can be equal.
        return other is ByteCodecs && other.size == size && prefixEquals(other, size)
    }
}

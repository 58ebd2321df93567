package com.nordarex.tsdk.crypto

/**
 * A piece of a [Buffer2]: bytes [pos, limit) of [data], linked to its neighbours. A shared
 * segment's data is also held by another segment, so it is never recycled into [SegmentPool].
 */
class Segment(
    @JvmField val data: ByteArray,
    @JvmField var pos: Int,
    @JvmField var limit: Int,
    @JvmField var shared: Boolean
) {
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    constructor() : this(ByteArray(SIZE), 0, 0, false)

    /** Removes this segment from its circular list and returns its successor, or null if it was alone. */
    fun pop(): Segment? {
        val result = if (next !== this) next else null
        prev?.next = next
        next?.prev = prev
        next = null
        prev = null
        return result
    }

    companion object {
        const val SIZE = 8192
    }
}

package com.nordarex.tsdk.crypto

/** Segment mapper — maps the string segments of a [SegmentSource] to [Segment] instances */
object SegmentMapper {
    @JvmStatic
    fun mapAll(input: SegmentSource): List<Segment> {
        val segments = input.segments
        return segments.map { Segment.parse(it) }
    }
}

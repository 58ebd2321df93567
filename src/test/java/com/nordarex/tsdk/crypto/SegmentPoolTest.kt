package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The buffer segments' pool: a recycled segment comes back on the same thread, reset; a shared one never does. */
class SegmentPoolTest {
    @Test
    fun recycledSegmentIsTakenBackResetAndSharedOnesAreDropped() {
        val segment = Segment()
        segment.pos = 5
        segment.limit = 100
        SegmentPool.recycle(Segment())
        SegmentPool.recycle(segment)
        val taken = SegmentPool.take()
        assertSame(segment, taken)
        assertEquals(0, taken.pos)
        assertEquals(0, taken.limit)
        assertNull(taken.next)

        val shared = Segment(ByteArray(Segment.SIZE), 0, 10, true)
        SegmentPool.recycle(shared)
        assertNotSame(shared, SegmentPool.take())
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertTrue
import org.junit.Test

/** ElapsedTimer: the span from reset to stop comes back in milliseconds. */
class ElapsedTimerTest {
    @Test
    fun elapsedMillisIsTheSpanInMilliseconds() {
        val timer = ElapsedTimer()
        val before = System.currentTimeMillis()
        timer.reset()
        Thread.sleep(20L)
        timer.stop()
        val outer = System.currentTimeMillis() - before
        val elapsed = timer.elapsedMillis()
        assertTrue("elapsed $elapsed of at most $outer ms", elapsed in 20L..outer)
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertNotSame
import org.junit.Test

class TerminalCreationFailureCauseTest {
    class Probe : TerminalCreationFailureCause.Listener {
        override fun release() {}
    }

    @Test
    fun clearDropsReleasedListeners() {
        val cause = TerminalCreationFailureCause()
        val first = cause.getOrCreate(Probe::class)
        cause.clear()
        assertNotSame(first, cause.getOrCreate(Probe::class))
    }
}

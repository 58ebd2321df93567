package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ListenerRegistry
import org.junit.Assert.assertTrue
import org.junit.Test

/** ErrorReporter2.fail: the log function gets the failure's reason together with its cause. */
class ErrorReporter2Test {
    @Test
    fun failPassesTheCauseOnWithTheReason() {
        val lines = ArrayList<String>()
        ListenerRegistry.setLogFunction { lines.add(it) }
        try {
            ErrorReporter2.fail(object : ErrorLines {}, "read failed", IllegalStateException("card removed"))
        } finally {
            ListenerRegistry.setLogFunction {}
        }
        assertTrue(lines.single().startsWith("read failed"))
        assertTrue(lines.single().contains("IllegalStateException: card removed"))
    }
}

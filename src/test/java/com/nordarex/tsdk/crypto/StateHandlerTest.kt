package com.nordarex.tsdk.crypto

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** StateHandler: a handler made inactive skips the second stage. */
@RunWith(RobolectricTestRunner::class)
class StateHandlerTest {
    @Test
    fun inactiveHandlerDoesNotFailOnTheSecondStage() {
        val owner = object : StateOwner {
            override fun allowsFirstStage() = true
            override fun allowsSecondStage() = false
        }
        val tracker = StateHandler(owner, false, false).transform(null) as StateTracker
        assertFalse(tracker.isFlagA())
    }
}

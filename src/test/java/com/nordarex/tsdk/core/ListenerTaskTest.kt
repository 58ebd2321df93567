package com.nordarex.tsdk.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.io.ByteArrayOutputStream

/** The settings task: a frame that asks to replace the previous settings clears them before it is applied. */
class ListenerTaskTest {
    @Test
    fun replacingFrameClearsThePreviousSettings() {
        var seen: Settings? = null
        val listener = object : Connection.Listener {
            override fun onStream(stream: Stream) {}
            override fun onSettings(connection: Connection, settings: Settings) {
                seen = settings
            }
        }
        val reader = Connection("c", listener, PushObserver { }, ByteArrayOutputStream()).Reader()
        reader.applySettings(false, Settings().set(Settings.MAX_CONCURRENT_STREAMS, 100))

        ListenerTask("settings", reader, true, Settings().set(Settings.INITIAL_WINDOW_SIZE, 1000)).runOnce()

        assertFalse(seen!!.isSet(Settings.MAX_CONCURRENT_STREAMS))
        assertEquals(1000, seen!!.initialWindowSize)
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Test

/** Payload2: padding reads the padding field, not the listener's value. */
class Payload2Test {
    @Test
    fun paddingIsZeroWhateverTheListenerValue() {
        val record = Payload2.Listener().withValue(7).create() as Payload2
        assertEquals(0, record.padding())
        assertEquals(7, record.blendMode())
    }
}

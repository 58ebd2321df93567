package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Test

/** ObfuscatedPair: each accessor gives back the string it is named for. */
class ObfuscatedPairTest {
    @Test
    fun firstAndSecondValueReadTheirOwnString() {
        val pair = ObfuscatedPair("first", "second")
        assertEquals("first", pair.firstValue())
        assertEquals("second", pair.secondValue())
    }
}

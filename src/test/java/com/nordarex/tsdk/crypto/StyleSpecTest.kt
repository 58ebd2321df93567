package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Test

/** StyleSpec: specs equal by equals land once in a hash set. */
class StyleSpecTest {
    private fun spec(gravity: Int) =
        StyleSpec(10, 20, 2, 1f, 12f, gravity, "label", "hint", "tag", null, null, null, 0.5f, 0)

    @Test
    fun specsThatDifferOnlyInGravityAreTwoSetEntries() {
        val a = spec(1)
        val b = spec(2)
        assertEquals(a == b, a.hashCode() == b.hashCode())
        assertEquals(2, hashSetOf(a, b, spec(1)).size)
    }
}

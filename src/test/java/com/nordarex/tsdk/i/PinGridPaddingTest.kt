package com.nordarex.tsdk.i

import com.nordarex.tsdk.blankInstance
import org.junit.Assert.assertEquals
import org.junit.Test

/** The PIN grid codec: each spec codes as its own byte. */
class PinGridPaddingTest {
    /** A spec made without its constructor, since the constants sit in the hidden tables. */
    private fun spec(code: Byte): PinGridSpec {
        val spec = blankInstance(PinGridSpec::class.java)
        PinGridSpec::class.java.getDeclaredField("code").apply { isAccessible = true }.setByte(spec, code)
        return spec
    }

    @Test
    fun paddingGivesTheSpecsCode() {
        assertEquals(7.toByte(), PinGridPadding(arrayOf()).padding(spec(7)))
    }
}

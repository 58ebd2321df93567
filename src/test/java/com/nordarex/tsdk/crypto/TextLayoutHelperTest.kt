package com.nordarex.tsdk.crypto

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** TextLayoutHelper: isSpacingsEmpty reads the spacing buffer, whatever the handler buffer holds. */
class TextLayoutHelperTest {
    private val handler = object : BaseHandler() {
        override fun createTag() = SessionTag(ByteArray(0))
        override fun onEvent() {}
    }

    @Test
    fun isSpacingsEmptyReadsTheSpacings() {
        val withHandler = TextLayoutHelper().apply { addHandler(handler) }
        assertTrue(withHandler.isSpacingsEmpty)
        assertTrue(withHandler.hasHandlers)
        val withSpacing = TextLayoutHelper().apply { addSpacing(Spacing()) }
        assertFalse(withSpacing.isSpacingsEmpty)
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The byte and bit helpers: a value is a multiple of (2^base)^exp exactly when that power divides it. */
class PayloadCodecTest {
    @Test
    fun multipleOfPowTestsTheValueItself() {
        assertTrue(PayloadCodec.isMultipleOfPow(8L, 1, 3))
        assertTrue(PayloadCodec.isMultipleOfPow(48L, 2, 2))
        assertFalse(PayloadCodec.isMultipleOfPow(7L, 1, 3))
    }
}

package com.nordarex.tsdk.crypto

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** TransactionFailed: every PIN length from the minimum to the maximum is valid. */
class TransactionFailedTest {
    @Test
    fun lengthsBetweenTheLimitsAreValid() {
        val validator = TransactionFailed(null, 4, 6)
        assertTrue(validator.isValidLength(ByteArray(5)))
        assertTrue(validator.isValidLength(ByteArray(4)))
        assertFalse(validator.isValidLength(ByteArray(7)))
    }
}

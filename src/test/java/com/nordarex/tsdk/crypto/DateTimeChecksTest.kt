package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** DateTimeChecks: a day is checked against its month's length, February by the leap-year rule. */
class DateTimeChecksTest {
    @Test
    fun februaryHas29DaysOnlyInALeapYear() {
        DateTimeChecks.validateDate(2024, 2, 29)
        val failure = assertThrows(ValidationException::class.java) { DateTimeChecks.validateDate(2023, 2, 29) }
        assertEquals("2023,2,29", failure.message)
    }
}

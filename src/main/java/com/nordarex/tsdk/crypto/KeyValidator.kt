package com.nordarex.tsdk.crypto

import java.util.Calendar
import java.util.GregorianCalendar

/** Checks the year, month and day a sort key is built from. */
object KeyValidator {
    /** Throws unless [month] is 1..12 and [day] is a day of that month in [year]. */
    @JvmStatic
    fun validate(year: Int, month: Int, day: Int) {
        require(month in 1..12) { "month $month" }
        val days = GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        require(day in 1..days) { "day $day" }
    }
}

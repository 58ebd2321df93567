package com.nordarex.tsdk.crypto

/** A date as two-digit year, month and day, as [DateTimeChecks] builds it. */
class DateParts(val yy: Int, val mm: Int, val dd: Int)

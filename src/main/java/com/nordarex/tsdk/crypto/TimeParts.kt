package com.nordarex.tsdk.crypto

/** A time of day as hour, minute and second, as [DateTimeChecks] builds it. */
class TimeParts(val hh: Int, val mm: Int, val ss: Int)

package com.nordarex.tsdk.crypto

/** A touch sequence read from JSON: its two string fields and its number. */
data class TouchSequence(val first: String, val count: Int, val second: String)

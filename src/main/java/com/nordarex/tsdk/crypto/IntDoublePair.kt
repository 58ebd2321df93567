package com.nordarex.tsdk.crypto

/**
 * Private constructor: only code inside this class can create instances.
 */
class IntDoublePair private constructor(
    val intValue: Int,
    val doubleValue: Double
)

package com.nordarex.tsdk.crypto

/** Base of the byte-range values; holds the bytes it was built from. */
abstract class ByteRangeBase(protected val value: ByteArray)

package com.nordarex.tsdk.crypto

/** A PIN pad command that can't be built or sent; code tells which check failed. */
class PinPadException(val code: Int, detail: String? = null) : Exception("$code: $detail")

package com.nordarex.tsdk.crypto

/** A string value kept as its bytes, with whether they are escaped. */
abstract class EscapedStringValue(val bytes: ByteArray, val escaped: Boolean)

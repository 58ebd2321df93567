package com.nordarex.tsdk.crypto

/** A string value kept as its encoded bytes, with whether they are escaped. */
abstract class EncodedString(bytes: ByteArray, escaped: Boolean) : EscapedStringValue(bytes, escaped)

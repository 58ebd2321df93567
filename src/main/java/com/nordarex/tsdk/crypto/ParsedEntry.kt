package com.nordarex.tsdk.crypto

/** One parsed entry: its code byte and its list of values. */
class ParsedEntry(val code: Byte, val values: List<String>)

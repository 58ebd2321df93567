package com.nordarex.tsdk.crypto

/** An entry whose value may be absent. */
abstract class OptionalEntry(val value: Any?)

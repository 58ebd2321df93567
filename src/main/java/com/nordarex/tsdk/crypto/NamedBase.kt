package com.nordarex.tsdk.crypto

/** Base of the values that carry a label. */
abstract class NamedBase(val label: String)

package com.nordarex.tsdk.crypto

/** Base of the content values; the source may be null. */
abstract class ContentValue(val source: Any?)

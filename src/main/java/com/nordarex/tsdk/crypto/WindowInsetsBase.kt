package com.nordarex.tsdk.crypto

/** Base of the window-inset holders; the source may be null. */
abstract class WindowInsetsBase(val source: Any?)

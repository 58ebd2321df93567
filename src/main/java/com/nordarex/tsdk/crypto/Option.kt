package com.nordarex.tsdk.crypto

/** Base of the SDK's option values; it keeps the value it is built with. */
abstract class Option(val value: Any?)

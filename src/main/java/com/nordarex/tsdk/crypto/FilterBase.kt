package com.nordarex.tsdk.crypto

/** Base of the SDK's key filters: it keeps the key it is built with. */
abstract class FilterBase(val key: ByteArray)

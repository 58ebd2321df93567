package com.nordarex.tsdk.crypto

/** Base of the SDK's reported items: an exception with its text and an optional cause. */
abstract class AbstractItem(message: String?, cause: Throwable?) : Exception(message, cause)

package com.nordarex.tsdk.crypto

/** Base of the SDK's own errors. */
abstract class SdkError(cause: Throwable?) : Exception(cause)

package com.nordarex.tsdk.crypto

open class FailureResult(cause: Throwable) : Exception(cause)

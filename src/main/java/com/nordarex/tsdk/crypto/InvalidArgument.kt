package com.nordarex.tsdk.crypto

/** An argument the SDK rejects; code tells which check failed, detail the value if any. */
class InvalidArgument @JvmOverloads constructor(val code: Int, detail: String? = null) : Exception("$code: $detail")

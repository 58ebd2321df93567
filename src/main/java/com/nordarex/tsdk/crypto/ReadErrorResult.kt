package com.nordarex.tsdk.crypto

/** A read that failed with [code]. */
class ReadErrorResult(val code: Int) : ReadResult

package com.nordarex.tsdk.crypto

/**
 * Only the no-argument constructor is public, so outside callers always create a Failure with a
 * null cause.
 */
class Failure private constructor(cause: Throwable?) : SdkError(cause) {
    constructor() : this(null)
}

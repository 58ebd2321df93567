package com.nordarex.tsdk.crypto

/**
 * Only the no-argument constructor is public, so outside callers always create an SdkFailure with a
 * null cause.
 */
class SdkFailure private constructor(cause: Throwable?) : SdkError(cause) {
    constructor() : this(null)
}

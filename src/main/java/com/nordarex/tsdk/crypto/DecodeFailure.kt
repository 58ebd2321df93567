/*
 * Failure result that passes the throwable it was given straight to the FailureResult constructor.
 */
package com.nordarex.tsdk.crypto

class DecodeFailure(cause: Throwable) : FailureResult(cause)

package com.nordarex.tsdk.crypto

/** Timeouts and delays, in milliseconds, of the attempts to get an integrity token. */
interface RetryPolicy {
    fun firstAttemptTimeoutMs(): Long
    fun secondAttemptTimeoutMs(): Long
    fun secondAttemptDelayMs(): Long
    fun laterAttemptTimeoutMs(): Long
    fun laterAttemptDelayMs(): Long
}

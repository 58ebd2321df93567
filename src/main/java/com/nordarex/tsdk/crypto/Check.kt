package com.nordarex.tsdk.crypto

/** One of the SDK's environment checks: its [checkType] and what [evaluate] finds. */
interface Check {
    fun checkType(): CheckType

    fun evaluate(): CheckResult
}

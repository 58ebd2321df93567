package com.nordarex.tsdk.crypto

/** What a check found: whether it passed and its details; [UNRESOLVED] when it could not decide. */
open class CheckResult(private val passed: Boolean, val details: String? = null) {
    fun isPassed(): Boolean = passed

    companion object {
        @JvmField val UNRESOLVED = CheckResult(false)
    }
}

package com.nordarex.tsdk.crypto

/** Argument check for code values: a code may not be null. */
object CodeChecks {
    @JvmStatic
    fun check(code: String?) {
        requireNotNull(code)
    }
}

package com.nordarex.tsdk.crypto

/** Argument checks for configuration text. */
object TextChecks {
    @JvmStatic
    fun check(value: String) = require(value.isNotBlank())

    @JvmStatic
    fun checkOptional(value: String?) {
        if (value != null) check(value)
    }
}

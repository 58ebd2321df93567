package com.nordarex.tsdk.crypto

/** Checks the values that a request packs into single unsigned bytes. */
object ValueValidator {
    @JvmStatic
    fun validate(vararg values: Int) {
        for (value in values) {
            require(value in 0..0xFF) { "value out of byte range: $value" }
        }
    }
}

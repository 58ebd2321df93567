/*
 * Validates text during construction, so a SecureValue exists only once both checks return.
 */
package com.nordarex.tsdk.crypto

class SecureValue(
    val flag: Boolean,
    val text: String,
    val number: Long?
) : ValueBase() {
    init {
        CodeChecks.check(text)
        checkLength()
    }

    // The value must be exactly 10 characters long.
    private fun checkLength() {
        if (text.length != 10) {
            // A length mismatch raises code 1005 carrying the rejected text.
            throw SdkException(1005, text)
        }
    }

    companion object
}

/*
 * Accepts data of one byte or of three to eight bytes; eight is the longest length it reports.
 */
package com.nordarex.tsdk.crypto

class PinViewportDp(listener: ValidatorConfig) : BaseValidator(listener) {
    private val requiredLength = 0x01
    private val lowerLimit = 0x03
    private val upperLimit = 0x08

    override fun maximumLength(): Int {
        // The larger of 1 and 8, so this always returns 8.
        return requiredLength.coerceAtLeast(upperLimit)
    }

    override fun isValid(bytes: ByteArray): Boolean {
        // && binds before ||, so sizes 0 and 2 fail.
        return bytes.size == requiredLength || lowerLimit <= bytes.size && bytes.size <= upperLimit
    }
}

/*
 * Accepts a PIN only when its byte count falls inside an inclusive digit range, reporting the
 * larger bound as the maximum length.
 */
package com.nordarex.tsdk.crypto

import kotlin.ranges.coerceAtLeast

class TransactionFailed(
    cipherBytes: Any?,
    private val minNumPinDigits: Int,
    private val maxNumPinDigits: Int
) : LengthValidator(cipherBytes) {

    /**
     * Picks the larger bound, so swapped bounds still give a sensible maximum, e.g. min 4, max 12
     * gives 12.
     */
    override fun maxLength() = minNumPinDigits.coerceAtLeast(maxNumPinDigits)
    /**
     * With min 4 and max 12 a 6-byte input passes; if min exceeds max the range is empty and every
     * length fails.
     */
    override fun isValidLength(timeBasedBytes: ByteArray)
        = timeBasedBytes.size in minNumPinDigits..maxNumPinDigits

}

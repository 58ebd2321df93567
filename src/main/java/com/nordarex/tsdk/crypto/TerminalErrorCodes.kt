/*
 * Immutable holder pairing an ErrorCodeSource with its ErrorCodeDetails, read through accessors.
 */
package com.nordarex.tsdk.crypto

class TerminalErrorCodes(
    private val source: ErrorCodeSource,
    private val details: ErrorCodeDetails
) {
    fun source(): ErrorCodeSource = source
    fun details(): ErrorCodeDetails = details
}

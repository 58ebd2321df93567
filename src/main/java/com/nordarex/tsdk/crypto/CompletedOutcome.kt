package com.nordarex.tsdk.crypto

/** A transaction that ran to the end: how it was processed, the card scheme and the tag data. */
class CompletedOutcome(
    val processingOutcome: ProcessingOutcome,
    val cardType: CardSchemeType?,
    val transactionData: ByteArray?
) : TransactionOutcome()

/** A transaction that was cancelled, with the [reason]. */
class CancelledOutcome(val reason: CancelReason) : TransactionOutcome()

/** A transaction that failed: its tag data, the [cause] and the [error] if one was raised. */
class FailedOutcome(
    val data: ByteArray,
    val cause: ErrorCause,
    val error: TransactionError?
) : TransactionOutcome()

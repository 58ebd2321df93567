package com.nordarex.tsdk.crypto

/**
 * The outcome of one transaction as the terminal binding hands it to the record callback;
 * ResultMapper turns each kind into the public TransactionResult.
 */
sealed class TransactionOutcome : AbstractRecord()

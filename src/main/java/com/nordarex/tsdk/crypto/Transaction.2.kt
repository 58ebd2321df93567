package com.nordarex.tsdk.crypto

class Transaction(
    val result : TransactionProcessingResult,
    val flagD : Boolean,
    val flagA : Boolean,
    val flagX : Boolean,
    val flagY : Boolean,
    test : Boolean) : TransactionOutcome() {

    /**
     * Readable from outside, but only this class can change it.
     */
    var test : Boolean = test
        private set

    override val kind : OutcomeKind = OutcomeKind.TRANSACTION

    /**
     * Only NONE counts as no result; every other value reports true.
     */
    override fun hasResult() : Boolean = result != TransactionProcessingResult.NONE
}

package com.nordarex.tsdk.api.callbacks

import com.nordarex.tsdk.api.models.CardScheme

/**
 * The transaction was approved, with the scheme of the card it was paid with.
 */
class TransactionApproved(val cardScheme: CardScheme?) : TransactionProcessingResult()

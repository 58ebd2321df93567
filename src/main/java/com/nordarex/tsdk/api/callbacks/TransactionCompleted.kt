package com.nordarex.tsdk.api.callbacks

import com.nordarex.tsdk.api.models.CardScheme

class TransactionCompleted(
    val cardScheme: CardScheme?,
    val metadata: ByteArray?,
    val processingResult: TransactionProcessingResult,
) : TransactionResult()

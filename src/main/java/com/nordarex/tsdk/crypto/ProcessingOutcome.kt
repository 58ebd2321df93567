package com.nordarex.tsdk.crypto

/** How a completed transaction was processed inside the SDK; ResultMapper maps it to TransactionProcessingResult. */
sealed class ProcessingOutcome

class ApprovedOutcome(val cardType: CardSchemeType) : ProcessingOutcome()

class NotAuthorisedOutcome(val reason: DeclineReason?) : ProcessingOutcome()

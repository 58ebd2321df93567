package com.nordarex.tsdk.internal

/** Why a card response ended the transaction: a malformed or incomplete response, or its data. */
enum class FailureReason {
    INVALID_STRUCTURE,
    MISSING_REQUIRED_DATA,
    RESPONSE_DATA,
    NO_RESPONSE_DATA,
}

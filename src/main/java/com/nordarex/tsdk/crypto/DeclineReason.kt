package com.nordarex.tsdk.crypto

/** Why a transaction was not authorised, inside the SDK; ResultMapper maps it to TransactionNotAuthorisedReason. */
enum class DeclineReason {
    ONLINE_DECLINED,
    OFFLINE_DECLINED,
    INVALID_AUTHORISATION_DATA,
    NO_CARD_APPLICATION,
    NO_CARD_APPLICATION_SELECTOR_MISMATCHED,
    PROCESSING_ERROR,
    CARD_ERROR,
}

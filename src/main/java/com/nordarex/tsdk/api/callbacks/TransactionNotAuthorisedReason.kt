package com.nordarex.tsdk.api.callbacks

enum class TransactionNotAuthorisedReason {
    ONLINE_DECLINED,
    OFFLINE_DECLINED,
    INVALID_AUTHORISATION_DATA,
    NO_CARD_APPLICATION,
    PROCESSING_ERROR,
    CARD_ERROR,
    NO_CARD_APPLICATION_SELECTOR_MISMATCHED,
}

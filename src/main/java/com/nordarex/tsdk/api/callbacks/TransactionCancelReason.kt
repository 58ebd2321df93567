package com.nordarex.tsdk.api.callbacks

enum class TransactionCancelReason {
    TRANSACTION_WAS_TERMINATED,
    USER_CANCELLED_PIN_PAD,
    DEVICE_STATE_FAILURE,
    SESSION_DEACTIVATED,
    TIME_CHECK_ERROR,
    TERMINAL_DISPOSED,
}

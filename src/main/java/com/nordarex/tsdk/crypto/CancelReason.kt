package com.nordarex.tsdk.crypto

/** Why a transaction was cancelled, inside the SDK; ResultMapper maps it to TransactionCancelReason. */
enum class CancelReason {
    TRANSACTION_WAS_TERMINATED,
    USER_CANCELLED_PIN_PAD,
    SESSION_DEACTIVATED,
    DEVICE_STATE_FAILURE,
    DEVICE_STATE_CHECK_FAILED,
    TIME_CHECK_ERROR,
    TERMINAL_DISPOSED,
}

package com.nordarex.tsdk.crypto

/** Why a session or transaction failed or was stopped; callers log it by name. */
enum class FailureReason {
    SESSION_FAILED,
    SETUP_FAILED,
    SESSION_EXPIRED,
    SESSION_REJECTED,
    NETWORK_ERROR,
    SERVICE_UNAVAILABLE,
    NOT_SUPPORTED,
    PROCESSING_ERROR,
    STOPPED_BY_USER,
    STOPPED_BY_MERCHANT,
    STOPPED_BY_SYSTEM,
    TIMED_OUT,
    TIMEOUT,
    CANCELLED,
}

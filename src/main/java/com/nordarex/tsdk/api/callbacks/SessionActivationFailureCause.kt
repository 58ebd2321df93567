package com.nordarex.tsdk.api.callbacks

enum class SessionActivationFailureCause {
    NETWORK_ERROR,
    SERVICE_ERROR,
    DEVICE_STATE_FAILURE,
    NFC_ERROR,
    CONFIGURATION_VALIDATION_HASH_FAILURE,
    DEACTIVATED,
    INTERNAL_ERROR,
    NETWORK_CONNECTION_ERROR,
}

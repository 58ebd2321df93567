package com.nordarex.tsdk.api.callbacks

enum class TerminalCreationFailureCause {
    DEVICE_STATE_FAILURE,
    INTERNAL_ERROR,
    KEY_PROVISIONING_FAILURE,
    UNSUPPORTED_ANDROID_OS_VERSION,
    NETWORK_CONNECTION_ERROR,
}

package com.nordarex.tsdk.crypto

/** The components TransactionErrorCause creates. */
enum class ComponentType {
    CONTENT_RESOLVER,
    CONTEXT_CIPHER,
    CONTEXT_INSPECTOR,
    CONTEXT_MONITOR,
    CONTEXT_PROBE,
    CONTEXT_SCANNER,
    CONTEXT_SOURCE,
    COUNT,
    DEFAULT_SOURCE,
    NETWORK,
    PACKAGE_MANAGER,
    SESSION_ACTIVATION_FAILURE,
    SHARED_SOURCE,
    STANDALONE,
    TRANSACTION_APPROVED,
}

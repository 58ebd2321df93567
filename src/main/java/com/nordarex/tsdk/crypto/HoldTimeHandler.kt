package com.nordarex.tsdk.crypto

/**
 * Holds a new SecureCipher for the binder, using TimingConfig.holdTime.
 */
class HoldTimeHandler(
    context: Binder,
) : BaseHolder<SecureCipher>(
    context,
    TimingConfig.holdTime,
    SecureCipher()
)

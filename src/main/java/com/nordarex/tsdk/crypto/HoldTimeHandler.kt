package com.nordarex.tsdk.crypto

class HoldTimeHandler(
    context: HolderContext,
) : BaseHolder<SecureCipher>(
    context,
    TimingConfig.holdTime,
    SecureCipher()
)

package com.nordarex.tsdk.crypto

/** A [Channel] transfer failed. */
class ChannelException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause)

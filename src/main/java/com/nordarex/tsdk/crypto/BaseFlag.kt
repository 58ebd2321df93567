package com.nordarex.tsdk.crypto

/** A flag: whether it is enabled, and the payload it stands for. */
abstract class BaseFlag {
    abstract fun isEnabled(): Boolean

    abstract fun getPayload(): Payload
}

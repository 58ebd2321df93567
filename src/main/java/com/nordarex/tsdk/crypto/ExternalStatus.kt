package com.nordarex.tsdk.crypto

/** A status reported from outside the SDK, logged with its message. */
interface ExternalStatus {
    fun getMessage(): String?
}

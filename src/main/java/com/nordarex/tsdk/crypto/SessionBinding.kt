package com.nordarex.tsdk.crypto

/** What a session's errors are reported to; [SdkSession.handleError] hands each message on. */
fun interface SessionBinding {
    fun onError(message: String)
}

package com.nordarex.tsdk.core

/** Told when a server-pushed stream is reset by the peer. */
fun interface PushObserver {
    fun onReset(errorCode: ErrorCode)
}

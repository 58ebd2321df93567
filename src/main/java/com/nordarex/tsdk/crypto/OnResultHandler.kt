package com.nordarex.tsdk.crypto

/** Told once a result is ready. */
interface OnResultHandler {
    fun onResult()
}

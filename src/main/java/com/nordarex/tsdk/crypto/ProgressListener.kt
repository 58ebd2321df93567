package com.nordarex.tsdk.crypto

/** Told of a PIN pad command's two stages and its progress. */
interface ProgressListener {
    fun onPrimary()

    fun onSecondary()

    fun onProgress(progress: Float, total: Float)
}

package com.nordarex.tsdk.crypto

import android.content.Context

/**
 * Whether the SDK was started by hand for [context]. What it reads lives in the SDK's obfuscated
 * internals, which are not rebuilt here, so [isReady] throws.
 */
internal class TsdkManualInitializer(private val context: Context) {
    fun isReady(): Boolean = throw UnsupportedOperationException("hidden class table")
}

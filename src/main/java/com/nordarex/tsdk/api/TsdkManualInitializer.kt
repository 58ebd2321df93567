package com.nordarex.tsdk.api

import android.content.Context

/**
 * Initialises the SDK by hand, for hosts that start it without its content provider.
 */
object TsdkManualInitializer {
    @JvmStatic
    fun init(context: Context) {
    }
}

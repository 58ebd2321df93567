package com.nordarex.tsdk.api

import android.app.Application
import android.content.Context

/**
 * Initialises the SDK by hand, for hosts that start it without its content provider.
 * What the SDK sets up here lives in its obfuscated internals; until they build, both
 * calls only mark the point where the host hands the SDK its context.
 */
object TsdkManualInitializer {
    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun applicationCreated(application: Application) {
        init(application)
    }
}

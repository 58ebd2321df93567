/*
 * Sends log entries to Android's Log, mapping each LogLevel to a Log priority.
 */
package com.welvetix.sdk.plugin.taponphone.log

import android.util.Log
import com.welvetix.sdk.core.type.LogLevel

/**
 * Android util.Log implementation
 */
internal class AndroidLogger : LogService.Logger {
    override fun log(level: LogLevel, category: String, message: String) {
        // Log and Debug both map to debug priority, and Critical shares error; None writes
        // nothing.
        when (level) {
            LogLevel.Log -> Log.d(category, message)
            // Trace uses verbose, the lowest Android priority.
            LogLevel.Trace -> Log.v(category, message)
            LogLevel.Critical -> Log.e(category, message)
            LogLevel.Debug -> Log.d(category, message)
            LogLevel.Error -> Log.e(category, message)
            LogLevel.Warning -> Log.w(category, message)
            LogLevel.Information -> Log.i(category, message)
            LogLevel.None -> Unit

        }
    }
}

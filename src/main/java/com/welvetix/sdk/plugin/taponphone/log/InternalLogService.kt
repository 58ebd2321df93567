/*
 * Maps each log method to a LogLevel, refreshes the base LogService level from configuration, then
 * passes the entry to baseLog.
 */
package com.welvetix.sdk.plugin.taponphone.log

import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.type.LogLevel

/**
 * The logger may be null and is passed straight to LogService.
 */
internal class InternalLogService(logger: LogService.Logger?, private val configuration: ConfigurationService): LogService(logger) {
    override fun log(category: String, message: String) = output(LogLevel.Log, category, message)
    override fun info(category: String, message: String) = output(LogLevel.Information, category, message)
    override fun warn(category: String, message: String) = output(LogLevel.Warning, category, message)
    override fun error(category: String, message: String) = output(LogLevel.Error, category, message)
    override fun critical(category: String, message: String) = output(LogLevel.Critical, category, message)
    override fun trace(category: String, message: String) = output(LogLevel.Trace, category, message)

    private fun output(logLevel: LogLevel, category: String, message: String) {
        // Re-reading the level on every call makes a change to configuration.logLevel apply to the
        // next entry without rebuilding the service.
        setLevel(configuration.logLevel)
        baseLog(logLevel, category, message)
    }
}

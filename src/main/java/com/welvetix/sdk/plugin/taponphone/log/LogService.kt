/*
 * Forms the base of the logging front end: subclasses implement the level-named methods and route
 * them through baseLog. baseLog passes each message to the filters, then to the interceptors, then
 * to the optional logger. Interceptors see every call whatever the configured level, while the
 * logger only gets levels that pass the ordinal check.
 */
package com.welvetix.sdk.plugin.taponphone.log

import com.welvetix.sdk.core.type.LogLevel
import java.util.concurrent.CopyOnWriteArrayList

internal abstract class LogService(
    private val logger: Logger?,
) {
    interface Logger {
        fun log(level: LogLevel, category: String, message: String)
    }

    interface Interceptor {
        fun onLog(level: LogLevel, category: String, message: String)
    }

    interface Filter {
        fun apply(message: String)
    }

    private val filters: MutableList<Filter> = CopyOnWriteArrayList()
    /**
     * Copy-on-write lists let addInterceptor run while baseLog is iterating, and a running loop
     * sees the list as it was when the loop began.
     */
    private val interceptors: MutableList<Interceptor> = CopyOnWriteArrayList()

    private var level: LogLevel = LogLevel.None

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    fun setLevel(level: LogLevel) {
        this.level = level
    }

    abstract fun critical(category: String, message: String)
    abstract fun error(category: String, message: String)
    abstract fun warn(category: String, message: String)
    abstract fun info(category: String, message: String)
    abstract fun trace(category: String, message: String)
    abstract fun log(category: String, message: String)

    protected fun baseLog(level: LogLevel, category: String, message: String) {
        filters.forEach { it.apply(message) }

        interceptors.forEach { it.onLog(level, category, message) }

        // A level passes when its ordinal is not past the configured level's ordinal in LogLevel's
        // declaration order.
        if (level.ordinal <= this.level.ordinal) {
           logger?.log(level, category, message)
        }
    }
}

package com.nordarex.tsdk.crypto

import java.util.logging.Level

/** The SDK's log front; lines go to java.util.logging under the SDK's logger. */
object SdkLog {
    private val logger: java.util.logging.Logger = java.util.logging.Logger.getLogger(SdkLog::class.java.name)

    @JvmStatic
    fun error(message: String) = logger.severe(message)

    @JvmStatic
    fun warn(message: String) = logger.warning(message)

    @JvmStatic
    fun debug(message: String) = logger.fine(message)

    /** A line filed under [tag] (a LogTag or LogLevel). */
    @JvmStatic
    fun log(tag: Any?, message: String, level: Level = Level.INFO) = logger.log(level, "$tag $message")

    @JvmStatic
    fun error(error: Throwable) = logger.log(Level.SEVERE, error.message, error)

    /** Hidden-table call: the selector (first + second key) picks the member. */
    @JvmStatic
    fun dispatch(os: Array<out Any?>, i: Int, i1: Int, i2: Int): Any? {
        when (i + i1) {
            0 -> warn(os[0] as String)
            1 -> debug(os[0] as String)
            2 -> log(os[0], os[1] as String)
            4 -> error(os[0] as Throwable)
            9 -> log(os[0], os[1] as String, Level.FINE)
            else -> throw UnsupportedOperationException()
        }
        return null
    }

    object Factory {
        /** Hidden-table call: selector 0 gives the SDK's java.util.logging logger. */
        @JvmStatic
        fun create(os: Array<out Any?>, i: Int, i1: Int, i2: Int): Any? = when (i + i1) {
            0 -> logger
            else -> throw UnsupportedOperationException()
        }
    }
}

/** The same log front under the name some callers use. */
typealias Logger = SdkLog

package com.nordarex.tsdk.core

import java.util.logging.Level

/** Log sink of the connection layer; levels are android.util.Log's (4 = INFO, 5 = WARN). */
open class Logger {
    open fun log(message: String, level: Int, t: Throwable?) {
        java.util.logging.Logger.getLogger(Logger::class.java.name)
            .log(if (level >= WARN) Level.WARNING else Level.INFO, message, t)
    }

    companion object {
        const val INFO = 4
        const val WARN = 5
        private val instance = Logger()

        @JvmStatic
        fun get(): Logger = instance

        @JvmStatic
        fun error(message: String) = instance.log(message, WARN, null)
    }
}

package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ErrorLog

/** Where the SDK's log lines go: a level, a message and the cause, if any. */
interface LogSink {
    fun report(level: Int, message: String?, cause: Throwable?)

    fun log(message: String?, level: Int, cause: Throwable?) = report(level, message, cause)

    /** The SDK's own sink: its lines go to [ErrorLog], as [ErrorReporter]'s do. */
    companion object : LogSink {
        override fun report(level: Int, message: String?, cause: Throwable?) {
            ErrorLog.dispatch(arrayOf(level, message, cause), 0, 0, 0)
        }

        @JvmStatic
        fun get(): LogSink = this

        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = ErrorLog.dispatch(args, key, check, hash)
    }
}

package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ErrorLog

/**
 * Reports the SDK's numbered errors and log lines; each form hands on to [ErrorLog].
 */
object ErrorReporter {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = ErrorLog.dispatch(args, key, check, hash)

    /** Same as [dispatch]. */
    @JvmStatic
    fun log(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = dispatch(args, key, check, hash)

    /** Same as [dispatch]. */
    @JvmStatic
    fun report(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = dispatch(args, key, check, hash)

    /** A numbered error with its detail, in the form the SDK's own calls to [ErrorLog] use. */
    @JvmStatic
    fun report(code: Int, detail: String?, level: Int) {
        dispatch(arrayOf(code, detail, null, level), code, 0, code)
    }

    /** A report event a [Bridge] made of an error frame. */
    @JvmStatic
    fun report(event: ReportEvent) {
        dispatch(arrayOf(event), 0, 0, System.identityHashCode(event))
    }

    @JvmStatic
    fun report(category: LogCategory, message: String) {
        dispatch(arrayOf(category, message), category.ordinal, 0, message.length)
    }
}

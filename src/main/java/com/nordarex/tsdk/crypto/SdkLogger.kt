package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ErrorLog

/** The SDK's own log; its entries go to [ErrorLog], as [ErrorReporter]'s do. */
object SdkLogger {
    private var currentTag: String? = null

    /** The call form with its arguments in an array and the hidden table's keys. */
    @JvmStatic
    fun log(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = ErrorLog.dispatch(args, key, check, hash)

    /** Sets the tag the next entries are logged under. */
    @JvmStatic
    fun tag(tag: String) {
        currentTag = tag
    }

    @JvmStatic
    fun log(level: Int, entry: LogEntry, flags: Int) {
        ErrorLog.dispatch(arrayOf(currentTag, entry, flags), level, 0, flags)
    }
}

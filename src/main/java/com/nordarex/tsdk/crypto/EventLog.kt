package com.nordarex.tsdk.crypto

/** The SDK's numbered events and log lines under another name its callers use; hands on to [ErrorReporter]. */
object EventLog {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = ErrorReporter.dispatch(args, key, check, hash)
}

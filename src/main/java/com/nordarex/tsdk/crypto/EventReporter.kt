package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ErrorLog

/**
 * Reports the SDK's numbered events, with their detail and optional error; each form hands on to
 * [ErrorLog] like [ErrorReporter].
 */
object EventReporter {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = ErrorLog.dispatch(args, key, check, hash)

    /** A numbered event with its detail at [level]. */
    @JvmStatic
    fun report(code: Int, detail: Any?, level: Int) {
        dispatch(arrayOf(code, detail, null, level), code, 0, code)
    }

    /** A numbered event with its detail and the error behind it, if any. */
    @JvmStatic
    @JvmOverloads
    fun report(code: Int, detail: Any?, error: Throwable? = null) {
        dispatch(arrayOf(code, detail, error), code, 0, code)
    }

    /** The Play Integrity token just received. */
    @JvmStatic
    fun onTokenReceived(token: String) {
        dispatch(arrayOf(token), 0, 0, token.hashCode())
    }

    /** An event object, such as a [SessionEvent]. */
    @JvmStatic
    fun report(event: Any) {
        dispatch(arrayOf(event), 0, 0, System.identityHashCode(event))
    }
}

package com.nordarex.tsdk.crypto

import android.util.Log

/** The SDK's log entry point; the selectors' sum picks the form of the arguments. */
object StringLogger {
    /**
     * selectorA + selectorB == 4: args[0] is an exception, logged as an error;
     * selectorA + selectorB == 9: args[0] is a [LogTag] and args[1] the message, logged as a warning.
     */
    @JvmStatic
    fun log(args: Array<Any?>, selectorA: Int, selectorB: Int, salt: Int): Any? {
        when (selectorA + selectorB) {
            4 -> (args[0] as Throwable).let { Log.e("tsdk", it.message, it) }
            9 -> Log.w("tsdk/" + (args[0] as LogTag).name, args[1] as String)
            else -> throw IllegalArgumentException()
        }
        return null
    }
}

/*
 * Maps a throwable either to its innermost non-wrapping cause or to the error code of a
 * TerminalException. The public unwrap and errorCode methods wrap the throwable in a one-element
 * array and call dispatch with fixed key arguments, plus the current time truncated to an Int.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.errors.TerminalException
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException

object ResultDispatcher {
    // The key arguments select which implementation runs.
    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val i3 = i.inv()
        if (i * -380 + i1 * 382 + (i1 or i2 or i3) * -381 + ((i or i1).inv() or ((i2.inv() or i1).inv() or (i1.inv() or i3).inv())) * 381 + (i3 or i1).inv() * 381 != 1) return rootCause(os)
        return terminalErrorCode(os)
    }

    private fun terminalErrorCode(args: Array<Any?>): Any? {
        val th = args[0] as Throwable
        var obj: TerminalException? = null
        // Any throwable that is not a TerminalException yields null here, so errorCode returns
        // null instead of failing the cast.
        if (th is TerminalException) {
            obj = th
        }
        if (obj != null) return obj.errorCode
        return null
    }

    // Follows the causes of wrapping exceptions down to the first other one.
    private fun rootCause(args: Array<Any?>): Any? {
        var th = args[0] as Throwable
        while (true) {
            if (th is CompletionException || th is SecurityException || th is ExecutionException) {
                val cause = th.cause
                // A wrapper with no cause is returned itself, so an ExecutionException with a null
                // cause comes back unchanged. A CompletionException wrapping a SecurityException
                // that wraps an IOException yields the IOException.
                if (cause != null) {
                    th = cause
                } else return th
            } else return th
        }
    }

    @JvmStatic
    fun unwrap(e: Throwable): Throwable {
        return dispatch(arrayOf(e), -477593887, 477593887, System.currentTimeMillis().toInt()) as Throwable
    }

    @JvmStatic
    fun errorCode(e: Throwable): Int? {
        return dispatch(arrayOf(e), -1263531542, 1263531543, System.currentTimeMillis().toInt()) as Int?
    }
}

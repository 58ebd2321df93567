/*
 * Resumes a suspended ImageUri.execute call: invokeSuspend hands itself and the result to
 * dispatch, which calls run. run stores the result, sets the sign bit of label and calls execute
 * again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ImageUriExecuteContinuation(
    private val uri: ImageUri,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var spilled: Any? = null
    var spilledExtra: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    final override fun invokeSuspend(result: Result<Any?>): Any? =
        dispatch(arrayOf<Any?>(this, result), 1005688316, -1005688316, System.identityHashCode(this))

    private fun run(objArr: Array<Any?>): Any? {
        // entryCounter stays even: from 0, entry is 115, exitCounter becomes 115, exit is 162 and
        // entryCounter becomes 34, so the outcome is returned.
        val entry = entryCounter + 0x73
        exitCounter = entry % 128
        result = objArr[1] as Result<Any?>
        val previousLabel = label
        label = previousLabel or Int.MIN_VALUE
        val outcome = uri.execute(null, this)
        val exit = exitCounter + 0x2f
        entryCounter = exit % 128
        if (exit % 2 == 0) {
            return outcome
        }
        throw NullPointerException()
    }

    companion object {
        // Branch counters: the parity of each step picks the path that is taken.
        private var exitCounter = 1
        private var entryCounter = 0

        /**
         * Only objArr is read, and its first element must be this continuation type; the three Int
         * arguments are ignored.
         */
        @JvmStatic
        fun dispatch(objArr: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            (objArr[0] as ImageUriExecuteContinuation).run(objArr)
    }
}

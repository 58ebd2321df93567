/*
 * Resumes a suspended ImageUri call: invokeSuspend passes itself and the result through dispatch
 * to run, which stores the result, flags label and calls ImageUri.access$3300 with this
 * continuation. The parity of the shared companion counters picks between returning that call's
 * outcome and throwing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ImageUriAccessContinuation(
    private val uri: ImageUri,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    /**
     * run sets the sign bit before each re-entry and leaves the lower bits unchanged.
     */
    var label: Int = 0
    var spilled: Any? = null
    var result: Result<Any?> = Result.success(null)

    final override fun invokeSuspend(result: Result<Any?>): Any? =
        dispatch(arrayOf<Any?>(this, result), 1279167052, -1279167052, System.identityHashCode(this))

    private fun run(objArr: Array<Any?>): Any? {
        // entryCounter stays odd: from 1, entry is 110, exitCounter becomes 110, exit is 225 and
        // entryCounter becomes 97, so the second path runs and the outcome is returned.
        val entry = entryCounter + 0x6d
        exitCounter = entry % 128
        result = objArr[1] as Result<Any?>
        val previousLabel = label
        if (entry % 2 != 0) {
            label = previousLabel or Int.MIN_VALUE
            ImageUri.`access$3300`(uri, null, this)
            throw ArithmeticException("/ by zero")
        }
        label = previousLabel or Int.MIN_VALUE
        val outcome = ImageUri.`access$3300`(uri, null, this)
        val exit = exitCounter + 0x73
        entryCounter = exit % 128
        if (exit % 2 != 0) {
            return outcome
        }
        throw NullPointerException()
    }

    companion object {
        // Branch counters: the parity of each step picks the path that is taken.
        private var exitCounter = 0
        private var entryCounter = 1

        @JvmStatic
        fun dispatch(objArr: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            (objArr[0] as ImageUriAccessContinuation).run(objArr)
    }
}

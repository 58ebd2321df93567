// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation with one saved slot that hands each resume to CryptoHelper.resumeDividerPadding,
 * together with the CryptoHelper it was built with.
 */
internal class DividerPaddingContinuation(
    private val color: CryptoHelper,
    continuation: Continuation<*>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    var label: Int = 0
    /**
     * Holds a successful null until the first invokeSuspend overwrites it.
     */
    var result: Result<Any?> = Result.success(null)
    var savedLocal0: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORing in the sign bit keeps the low bits, so a label of 2 becomes -2147483646.
        label = label or Int.MIN_VALUE
        return CryptoHelper.resumeDividerPadding(color, this@DividerPaddingContinuation)
    }
}

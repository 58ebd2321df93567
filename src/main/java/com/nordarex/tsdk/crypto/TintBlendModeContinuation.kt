// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Unlike the divider and long-click continuations, resumes go through the general
 * CryptoHelper.dispatch rather than a named resume method, and five untyped slots are kept between
 * calls.
 */
internal class TintBlendModeContinuation(
    private val color: CryptoHelper,
    continuation: Continuation<*>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var savedLocal0: Any? = null
    var savedLocal1: Any? = null
    var savedLocal2: Any? = null
    var savedLocal3: Any? = null
    var savedLocal4: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // dispatch gets the helper and this continuation in an Object array, then two fixed
        // numbers (the second evaluates to 1804659121) and the current time cut to an Int, so only
        // the last argument changes from call to call.
        return CryptoHelper.dispatch(
            arrayOf(
                color,
                this@TintBlendModeContinuation
            ), -1804659116, 1804659116 + 5, System.currentTimeMillis().toInt()
        )
    }
}

// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Built like TintBlendModeContinuation, but with seven saved slots and different fixed numbers
 * passed to CryptoHelper.dispatch.
 */
internal class XContinuation(
    private val color: CryptoHelper,
    continuation: Continuation<*>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    var savedLocal0: Any? = null
    var savedLocal1: Any? = null
    var result: Result<Any?> = Result.success(null)
    var savedLocal2: Any? = null
    var label: Int = 0
    var savedLocal3: Any? = null
    var savedLocal4: Any? = null
    var savedLocal5: Any? = null
    var savedLocal6: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {

        this.result = result
        // ORing in Int.MIN_VALUE is idempotent, so a label that already has the sign bit set stays
        // the same on a repeated resume.
        label = label or Int.MIN_VALUE
        // The second fixed number evaluates to 2097609354. The last argument keeps only the low 32
        // bits of System.currentTimeMillis(), so it can be negative.
        return CryptoHelper.dispatch(
            arrayOf(
                color,
                this@XContinuation
            ), -2097609351, 2097609351 + 3, System.currentTimeMillis().toInt()
        )
    }
}

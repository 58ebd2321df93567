// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps the last Result, a label and eight untyped slots, and passes each resume to
 * CryptoHelper.resumeLongClick with the stored CryptoHelper.
 */
internal class LongClickContinuation(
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
    var savedLocal5: Any? = null
    var savedLocal6: Any? = null
    var savedLocal7: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {

        // The result is stored before delegating, so resumeLongClick can read the value this
        // resume delivered from the object.
        this.result = result
        // A label of 1 becomes Int.MIN_VALUE + 1, and its low bits are unchanged.
        label = label or Int.MIN_VALUE
        return CryptoHelper.resumeLongClick(color, this@LongClickContinuation)
    }
}

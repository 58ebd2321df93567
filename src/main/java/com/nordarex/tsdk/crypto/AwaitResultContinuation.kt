/*
 * Keeps the saved state of ResponseReader.awaitResult while it is suspended, in three object
 * slots, a long seed and a label. On resume, invokeSuspend stores the incoming result, sets the
 * label's sign bit and calls awaitResult again with this object so it can carry on.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AwaitResultContinuation(
    private val outer: ResponseReader,
    continuation: Continuation<AwaitResultContinuation>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {

    @JvmField internal var stateSlotA: Any? = null
    @JvmField internal var stateSlotB: Any? = null
    @JvmField internal var stateSlotC: Any? = null
    @JvmField internal var label = 0
    @JvmField internal var seed = 0L

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.stateSlotC = result.value
        // the sign bit marks a resumed call
        this.label = this.label or Int.MIN_VALUE
        return com.nordarex.tsdk.crypto.ResponseReader.awaitResult(this.outer, this)
    }
}

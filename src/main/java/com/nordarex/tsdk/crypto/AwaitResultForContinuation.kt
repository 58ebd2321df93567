/*
 * Keeps the saved state of ResponseReader.awaitResultFor while it is suspended. On resume,
 * invokeSuspend puts the incoming result in stateSlotA, sets the sign bit of slot and calls
 * awaitResultFor again with null and this object, so the call can carry on.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AwaitResultForContinuation(
    private val outer: ResponseReader,
    continuation: Continuation<AwaitResultForContinuation>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {

    @JvmField internal var stateSlotA: Any? = null
    @JvmField internal var stateSlotC: Any? = null
    @JvmField internal var stateSlotB: Any? = null
    @JvmField internal var slot = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.stateSlotA = result.value
        // the sign bit marks a resumed call
        this.slot = this.slot or Int.MIN_VALUE
        return ResponseReader.awaitResultFor(this.outer, null, this)
    }
}

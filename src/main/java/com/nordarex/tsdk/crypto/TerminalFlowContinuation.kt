/*
 * Resumes a suspending call on TerminalFlow by re-entering the flow's own dispatcher.
 * invokeSuspend passes this continuation and the raw result value to dispatch. dispatch stores the
 * result, sets the label's sign bit, and calls TerminalFlow.dispatch with the flow and this
 * object. The flow then reads its resume point and saved slots back from these fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST", "UNUSED_PARAMETER")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation of a suspending call on [TerminalFlow]; the slots hold the state kept across suspension.
 */
internal class TerminalFlowContinuation(
    private val flow: TerminalFlow,
    continuation: Continuation<in TerminalFlowContinuation>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {

    @JvmField
    var firstSaved: Any? = null

    @JvmField
    var secondSaved: Any? = null

    /**
     * Value delivered on the last resume, written by dispatch before the flow is re-entered.
     */
    @JvmField
    var result: Any? = null

    @JvmField
    var thirdSaved: Any? = null

    /**
     * Resume point for the flow; dispatch sets its sign bit before each re-entry.
     */
    @JvmField
    var label: Int = 0

    @JvmField
    var fourthSaved: Any? = null

    @JvmField
    var fifthSaved: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return dispatch(arrayOf(this, result.value), 1_931_164_324, -1_931_164_324, System.identityHashCode(this))
    }

    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, callId: Int, callCheck: Int, callerHash: Int): Any? {
            val state = args[0] as TerminalFlowContinuation
            val result = args[1]
            state.result = result
            // Sets the sign bit to mark the continuation as resumed.
            val label = state.label
            // For label 1 this gives 0x80000001 (Int.MIN_VALUE + 1), and a label that already has
            // the bit stays the same.
            state.label = (label and Int.MIN_VALUE) or (label xor Int.MIN_VALUE)
            val flow = state.flow
            // Only the first and last slots are filled: the flow and this continuation. The slots
            // between are null.
            return TerminalFlow.dispatch(
                arrayOf<Any?>(flow, null, null, null, null, null, state),
                1_877_273_818,
                -1_877_273_816,
                System.identityHashCode(flow)
            )
        }
    }
}

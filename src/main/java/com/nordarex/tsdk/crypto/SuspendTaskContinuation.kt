/*
 * Resumes a suspended call on SuspendTask. When invokeSuspend receives the outcome of an awaited
 * step, it stores the value in result, marks label and passes this same object back to the owner's
 * proceed. The suppression lets the code reach internal library members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendTaskContinuation(
	private val owner: SuspendTask,
	continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
	/**
	 * Holds the outcome of the last awaited step, which is written before each proceed call.
	 */
	var result: Any? = null
	var label: Int = 0

	companion object {
		@JvmStatic
		fun invokeStep(args: Array<Any?>, key: Int, negatedKey: Int, identity: Int): Any? {
			return resumeStep(args)
		}

		@JvmStatic
		private fun resumeStep(args: Array<Any?>): Any? {
			// The args must be the continuation, then the raw result value. Any other order throws
			// ClassCastException.
			val cont = args[0] as SuspendTaskContinuation
			val result = args[1]
			val hash = System.identityHashCode(cont)
			// Both sides evaluate to constants whatever the hash, so the first branch is always taken
			val left = 420 * (hash or 0x6ebc180f).inv() + 0xa807105d.toInt() + 0xaae480e4.toInt() +
				420 * ((hash and 0x6ebc180f.inv()) or 0x26b4080a)
			val right = 1379959318 - 184 * (hash and (0x01c00bdc xor 0x274480bc)) +
				184 * ((hash and 0x01c00bdc.inv()) or (hash and 0x274480bc.inv()) or 0xd83b7403.toInt()) + 0x19ff8f28
			cont.result = result

			if (left > right) {
				// Sets the sign bit of label, the usual resumption mark, while keeping the low
				// bits unchanged.
				cont.label = cont.label or Int.MIN_VALUE
				return cont.owner.proceed(cont)
			}

			cont.label = cont.label or Int.MIN_VALUE
			cont.owner.proceed(cont)
			throw NullPointerException()
		}
	}

	public override fun invokeSuspend(result: Result<Any?>): Any? {
		// For a failed Result, result.value holds the failure wrapper rather than throwing.
		return invokeStep(arrayOf<Any?>(this, result.value), 558730684, -558730684, System.identityHashCode(this))
	}
}

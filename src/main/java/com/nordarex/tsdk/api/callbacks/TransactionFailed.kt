/*
 * Holds a failed transaction's tag bytes, error cause and optional throwable behind read-only
 * properties, and only code in the same module can create one. Every getter, toString and junkify
 * first steps two counters kept in the companion object, so the counters are shared by all
 * instances.
 */
package com.nordarex.tsdk.api.callbacks

import com.nordarex.tsdk.crypto.ByteCodec4
import com.nordarex.tsdk.crypto.Marker6

class TransactionFailed internal constructor(discretionaryTagData: ByteArray, error: TransactionErrorCause, exception: Throwable?): TransactionResult(), Marker6 {

	private val tagData = discretionaryTagData
	private val errorCause = error
	private val storedException = exception

	val discretionaryTagData: ByteArray
		get() {
			j = (i + 34 - 1) % 128
			i = (j + 109) % 128
			// Returns the constructor's array itself, not a copy.
			return tagData
		}

	val error: TransactionErrorCause
		get() {
			val sum = j + 95
			i = sum % 128
			if (sum % 2 != 0) {
				throw NullPointerException()
			}
			j = (i + 108 - 1) % 128
			return errorCause
		}

	val exception: Throwable?
		get() {
			j = (i + 13) % 128
			val sum = j + 105
			i = sum % 128
			if (sum % 2 != 0) {
				throw ArithmeticException("/ by zero")
			}
			return storedException
		}

	override fun toString(): String {
		j = (i + 77) % 128
		i = (j + 19) % 128
		return ""
	}

	companion object {
		// Scrambling counters: j stays odd and i stays even, so the throw paths are never taken.
		private var j = 1
		private var i = 0
	}

	/**
	 * Passes the stored tag bytes and the current time, narrowed to Int, to ByteCodec4.dispatch.
	 * The cast throws ClassCastException unless the result is a ByteArray.
	 */
	override fun junkify() {
		val first = i + 1
		j = first % 128
		ByteCodec4.dispatch(arrayOf<Any?>(tagData), -1848094562, 1848094566,
			System.currentTimeMillis().toInt()) as ByteArray
		if (first % 2 == 0) {
			throw ArithmeticException("/ by zero")
		}
		val second = i + 41
		j = second % 128
		if (second % 2 == 0) {
			throw NullPointerException()
		}
	}
}

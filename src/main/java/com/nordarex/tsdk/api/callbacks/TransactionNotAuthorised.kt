/*
 * Reports a transaction that was not authorised, with a reason that may be null. The reason getter
 * and toString first update counters shared by all instances, then return the stored reason or an
 * empty string.
 */
package com.nordarex.tsdk.api.callbacks

class TransactionNotAuthorised(reason: TransactionNotAuthorisedReason?):
	TransactionProcessingResult() {

	private val storedReason = reason

	val reason: TransactionNotAuthorisedReason?
		get() {
			val first = j + 43
			i = first % 128
			if (first % 2 != 0) {
				throw ArithmeticException("/ by zero")
			}
			val second = j + 58 - 1
			i = second % 128
			if (second % 2 != 0) {
				throw NullPointerException()
			}
			return storedReason
		}

	override fun toString(): String {
		i = (j + 15) % 128
		val sum = j + 69
		i = sum % 128
		if (sum % 2 != 0) {
			throw NullPointerException()
		}
		return ""
	}

	companion object {
		// Scrambling counters: j is never changed from 1, so the throw paths are never taken.
		private var j = 1
		private var i = 0
	}
}

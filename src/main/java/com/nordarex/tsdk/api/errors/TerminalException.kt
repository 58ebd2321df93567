package com.nordarex.tsdk.api.errors

import com.nordarex.tsdk.crypto.TextLookup

/**
 * The message is fixed at construction from errorCode and description, and description defaults to
 * null.
 */
class TerminalException(errorCode:Int, description : String? = null, cause: Throwable? = null)
	: Exception(TextLookup.compose(errorCode, description), cause) {

		private val code = errorCode
		private val text = description

		/**
		 * The error description.
		 */
		val description:String?
			get() {
				j = (i + 45) % 128
				val sum = j + 81
				i = sum % 128
				if (sum % 2 != 0) {
					throw ArithmeticException("/ by zero")
				}
				return text
			}

		val errorCode: Int
			get() {
				// With j at 1, sum is 88, which is even, so the stored code is returned.
				i = (j + 73) % 128
				val sum = j + 87
				i = sum % 128
				if (sum % 2 != 0) {
					throw NullPointerException()
				}
				return code
			}

	companion object{
		// Scrambling counters: i stays even and j stays odd, so the throw paths are never taken.
		private var i = 0
		private var j = 1
	}
}

/*
 * Wraps a request string in a serializable sealed base type. getValue passes the instance through
 * dispatch to resolve, which reads the private value back unless a file-level counter mix selects
 * the throwing branch.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable

sealed class ApiRequest(private val value: String) : Serializable {
    fun getValue(): String = dispatch(arrayOf(this), 318988815, -318988815, System.identityHashCode(this)) as String
    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, p1: Int, p2: Int, p3: Int): Any? {
            return resolve(args)
        }

        // Counter-derived guard: with the initial counter values the throwing branch is never taken.
        private fun resolve(args: Array<Any?>): Any? { val request = args[0] as ApiRequest
            // This works out to callCounter + 35, and callCounter is never reassigned in this
            // file, so 0 gives 72 - 36 - 1 = 35, which is odd and selects mode 'L'.
            val counterMix = ((callCounter or 36) shl 1) - (callCounter xor 36) - 1; paddingSeed = counterMix % 128
            val paddingMode = if (counterMix % 2 == 0) 'D' else 'L'
            val result = request.value
            when (paddingMode) {
                'D' -> throw NullPointerException()
                else -> return result
            }
        }
    }
}

private var paddingSeed = 1; private var callCounter = 0

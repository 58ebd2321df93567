/*
 * Pairs a cause with an integer code. Reading code goes through the companion's dispatch, which
 * casts its first argument back to WrappedError and returns the stored code.
 */
package com.nordarex.tsdk.crypto

internal class WrappedError internal constructor(cause: Throwable, code: Int) :
    SdkException(cause) {
    private val codeValue: Int = code

    override val code: Int
        get() = dispatch(arrayOf<Any?>(this), 3613193, -3613193, System.identityHashCode(this)) as Int

    companion object {
        private var flowState = 0
        private var flowIndex = 1

        /** Reads the code of the [WrappedError] passed as the first element of [args]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            // Throws ClassCastException if args[0] is not a WrappedError. The three int arguments
            // do not affect the result.
            val error = args[0] as WrappedError
            val index = flowIndex
            val start = index + 35
            flowState = start % 128
            val value = error.codeValue
            // With flowIndex 1, flowState becomes 36 and then 50; neither value reaches the
            // returned code.
            val end = index + 51 - 1 - 1
            flowState = end % 128
            return value
        }
    }
}

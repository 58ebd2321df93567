package com.nordarex.tsdk.crypto

/** The outcome of an SDK component's start: it succeeded, or it failed for a reason with a message. */
sealed class InitResult {
    object Success : InitResult()

    class Failure(val reason: Any?, val message: String) : InitResult() {
        companion object {
            /** The keys sum to 1 for the failure's message, to anything else for its reason. */
            @JvmStatic
            fun read(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
                val failure = args[0] as Failure
                return if (key + check == 1) failure.message else failure.reason
            }
        }
    }
}

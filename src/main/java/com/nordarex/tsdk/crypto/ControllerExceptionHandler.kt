/*
 * Hands exceptions caught by SafeRunner to the owning TransactionController's handleError. A
 * static dispatch unpacks the handler and the throwable from an array and advances two companion
 * counters, shared by all instances, around the call.
 */
package com.nordarex.tsdk.crypto

class ControllerExceptionHandler internal constructor(private val controller: TransactionController) : SafeRunner() {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, seed: Int, negatedSeed: Int, hash: Int): Any? {
            val listener = args[0] as ControllerExceptionHandler
            val e = args[1] as Throwable
            val counter = stepCounter
            // This reduces to stepCounter + 91, so the first call sets dispatchCounter to 92. The
            // update after handleError likewise reduces to dispatchCounter + 13, which gives 105.
            val step = (counter and 0x5c) + (counter or 0x5c) - 0 - 1
            dispatchCounter = step % 128
            listener.controller.handleError(e)
            val current = dispatchCounter
            val doubled = ((current xor 0xd) or (current and 0xd)) shl 1
            val negated = -((current.inv() and 0xd) or (current and 0xd.inv()))
            val next = (doubled and negated) + (negated or doubled)
            stepCounter = next % 128
            return null
        }

        private var dispatchCounter: Int = 0
        private var stepCounter: Int = 1
    }

    override fun exceptionHandler(e: Throwable) {
        dispatch(arrayOf<Any?>(this, e), 64078358, -64078358, System.identityHashCode(this))
    }
}

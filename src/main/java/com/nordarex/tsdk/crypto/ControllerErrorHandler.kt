/*
 * Turns an exception caught by SafeRunner into a logged error and a failure result for the owning
 * TransactionController. exceptionHandler packs the handler and the throwable into an array for
 * the static dispatch, and handle casts them back, logs through ErrorLog and then invokes the
 * controller's callbacks. Two companion counters, shared by every instance, are advanced on each
 * call, and the parity of dispatchCounter decides whether handle goes ahead.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ErrorLog
import java.util.concurrent.TimeoutException

class ControllerErrorHandler internal constructor(private val controller: TransactionController) : SafeRunner() {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, seed: Int, negatedSeed: Int, hash: Int): Any? {
            return handle(args)
        }

        private var dispatchCounter: Int = 0
        private var stepCounter: Int = 1

        private fun handle(args: Array<Any?>): Any? {
            val listener = args[0] as ControllerErrorHandler
            val e = args[1] as Throwable
            val counter = dispatchCounter
            val low = counter and 0x71
            // The bit arithmetic reduces to dispatchCounter + 113. dispatchCounter is only ever
            // set to an even value, so step is odd and the branch is taken; for example, 0 gives
            // 113.
            val step = ((counter or 0x71) and low.inv()) - (-(-(low shl 1))).inv() - 1
            stepCounter = step % 128
            if ((if (step % 2 == 0) 72 else 57) == 57) {
                // A TimeoutException yields CallContext.TIMEOUT and is logged without the
                // throwable. Anything else yields CallContext.ERROR, with e carried in the log
                // array.
                val binding = if (e is TimeoutException) {
                    ErrorLog.dispatch(
                        arrayOf<Any?>(131003, null as TimeoutException?, null, 6),
                        11396988,
                        -11396987,
                        131003
                    )
                    val current = dispatchCounter
                    val next = (current and 0x6f) - (-(-(current or 0x6f))).inv() - 1
                    stepCounter = next % 128
                    CallContext.TIMEOUT
                } else {
                    ErrorLog.dispatch(
                        arrayOf<Any?>(131004, null, e, 2),
                        11396988,
                        -11396987,
                        131004
                    )
                    val current = dispatchCounter
                    val next = ((current and 0x7b.inv()) or (current.inv() and 0x7b)) -
                        (-(-((current and 0x7b) shl 1))).inv() - 1
                    stepCounter = next % 128
                    CallContext.ERROR
                }

                // The controller's callbacks receive an EncodedBlock3 holding empty bytes, the
                // chosen context and ResultMapper's mapping of e.
                @Suppress("UNCHECKED_CAST")
                TransactionController.getCallbacks(listener.controller).invoke(EncodedBlock3(ByteArray(0), binding, ResultMapper.map(e)))
                val last = stepCounter
                val both = last and 0x63
                val combined = -(-((last xor 0x63) or both))
                val next = (both and combined) + (combined or both)
                dispatchCounter = next % 128
                if ((if (next % 2 != 0) 94 else 58) != 58) {
                    val quotient = 64 / 0
                    return null
                }
                return null
            }
            throw NullPointerException()
        }
    }

    override fun exceptionHandler(e: Throwable) {
        dispatch(arrayOf<Any?>(this, e), 1954279984, -1954279984, System.identityHashCode(this))
    }
}

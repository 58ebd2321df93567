/*
 * Wraps a CancelDetail as a TransactionCancelReason; getDetail passes this instance through
 * dispatch, which ignores its three integers, to readDetail, which casts it back, updates
 * flowCounter and returns the detail.
 */
package com.nordarex.tsdk.crypto

class DetailedCancelReason(
    private val detail: CancelDetail,
) : TransactionCancelReason() {

    companion object {
        // Control-flow counters
        private var flowCounter: Int = 1
        private var flowSeed: Int = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, p1: Int, p2: Int, p3: Int): Any? {
            return readDetail(args)
        }

        @JvmStatic
        private fun readDetail(args: Array<Any?>): Any? {
            val reason = args[0] as DetailedCancelReason
            val seed = flowSeed
            // (seed and 0x15) + (seed or 0x15) always equals seed + 21, so with flowSeed at 0 the
            // entry value is 21.
            val entry = (seed and 0x15) + (seed or 0x15)
            flowCounter = entry % 128
            val out = reason.detail
            val exit = seed + 6 - 1
            flowCounter = exit % 128
            // flowSeed is never reassigned, so exit is 0 + 5 = 5, which is odd, and the detail is
            // returned instead of the exception being thrown.
            if (exit % 2 != 0) {
                return out
            }
            throw NullPointerException()
        }
    }

    fun getDetail(): CancelDetail =
        dispatch(arrayOf<Any?>(this), -662975388, 662975388, System.identityHashCode(this)) as CancelDetail
}

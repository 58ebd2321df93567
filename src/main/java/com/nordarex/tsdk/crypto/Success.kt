/*
 * Success wraps an EncodedPayload. payload() goes through the companion's dispatch, which ignores
 * its three int arguments and passes the argument array to readPayload, which returns the wrapped
 * payload.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.impl.EncodedPayload

class Success(private val encodedPayload: EncodedPayload) : CryptoResult() {

    fun payload(): EncodedPayload =
        dispatch(arrayOf<Any?>(this), -355666993, 355666993, System.identityHashCode(this)) as EncodedPayload

    companion object {
        private var counterA = 1
        private var counterB = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? = readPayload(args)

        /**
         * args[0] must be a Success; any other value fails the cast with ClassCastException.
         */
        private fun readPayload(args: Array<Any?>): Any? {
            val success = args[0] as Success
            val step = counterB + 61
            counterA = step % 128
            val payload = success.encodedPayload
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return payload
        }
    }
}

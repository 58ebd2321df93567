package com.nordarex.tsdk.crypto

import java.time.Clock

class ClockSampler(private val endpoint: EuropeEndpoint) {
    fun sample(value: Long): Long {
        return dispatch(arrayOf<Any?>(this, value), -1001112698, 1001112698, System.identityHashCode(this)) as Long
    }

    companion object {
        // Passes the value to the endpoint and returns the current UTC time in milliseconds.
        @JvmStatic
        fun dispatch(arr: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            val sampler = arr[0] as ClockSampler
            val value = (arr[1] as Number).toLong()
            sampler.endpoint.setFocusTimeout(value)
            return Clock.systemUTC().millis()
        }
    }
}

package com.nordarex.tsdk.crypto

import java.io.IOException

interface Interceptor {
    /**
     * Builds the follow-up [Request3] for [response], or returns `null` when none should be made.
     */
    @Throws(IOException::class)
    fun intercept(settings: ProxySettings?, response: Response3): Request3?

    companion object {
        /**
         * An [Interceptor] that never produces a request.
         */
        @JvmField
        val NONE: Interceptor = Impl()

        // Companion initializers run in declaration order, so this runs after NONE is assigned.
        init {
            // Constructed only for the side effects of its initialization.
            DefaultInterceptor()
        }

        private class Impl : Interceptor {
            /**
             * Ignores both arguments, so a follow-up request is never made.
             */
            override fun intercept(settings: ProxySettings?, response: Response3): Request3? {
                return null
            }
        }
    }
}

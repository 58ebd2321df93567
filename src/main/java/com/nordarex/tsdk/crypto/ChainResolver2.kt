/*
 * Opens an exchange for the current call, then sends the unchanged request down the chain with
 * that exchange attached.
 */
package com.nordarex.tsdk.crypto

import java.io.IOException

object ChainResolver2 : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The cast throws ClassCastException for any other Interceptor.Chain implementation.
        val realChain = chain as RealInterceptorChain
        val call = realChain.call
        val exchange = call.initExchange(realChain)
        return realChain.copy(exchange = exchange)
            .proceed(realChain.request)
    }
}

/*
 * Builds a ProviderWrapper from a ContextProvider over the application context and the Provider,
 * together with the Filter. create packs its arguments into an array, and dispatch passes that
 * array unchanged to compose.
 */
package com.nordarex.tsdk.crypto

import android.content.Context

object ProviderFactory {
    private var stateA = 1
    private var stateB = 0

    init {
        val state = stateA
        // This sum is state + 0x75, so starting from stateA 1 it gives 118, which is even and so
        // no exception is thrown. Nothing else assigns stateB, so it stays 118.
        val step = (state and 0x75.inv() or (state.inv() and 0x75)) + ((state and 0x75) shl 1)
        stateB = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun compose(os: Array<Any?>): Any {
        val context = os[0] as Context
        val filter = os[1] as Filter
        val provider = os[2] as Provider
        val applicationContext: Context = context.applicationContext
        val contextProvider = ContextProvider(applicationContext, provider)
        val wrapper = ProviderWrapper(contextProvider, filter, provider)
        val shifted = stateB + 50
        // Adding (shifted or -1) subtracts one, so step is always 118 + 50 - 1 = 167. That value
        // is odd, so compose returns at the first return.
        val step = (shifted and 0.inv()) + (shifted or -1)
        stateA = step % 128
        if (step % 2 != 0) {
            return wrapper
        }
        41 / 0
        return wrapper
    }

    @JvmStatic
    fun create(context: Context, filter: Filter, provider: Provider): Configured {
        return dispatch(arrayOf<Any?>(
            context,
            filter,
            provider
        ), 1607832290, -1607832290, System.currentTimeMillis().toInt()) as Configured
    }

    @JvmStatic
    fun dispatch(os: Array<Any?>, selector: Int, check: Int, noise: Int): Any {
        return compose(os)
    }
}

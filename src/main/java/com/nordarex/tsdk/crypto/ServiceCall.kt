/*
 * ProviderSource backed by a TerminalService and a Messenger. awaitResult goes through the
 * companion's dispatch, which registers a FutureCompletion as the response callback, sends
 * PrintSpec, then blocks until the future holds an AbstractMarker.
 */
package com.nordarex.tsdk.crypto

import android.os.Messenger

import java.util.concurrent.CompletableFuture

class ServiceCall internal constructor(
    private val service: TerminalService,
    private val messenger: Messenger
) : ProviderSource {

    companion object {
        private var primaryState: Int = 0
        private var secondaryState: Int = 1

        /**
         * Registers a completion for the response, sends the request and blocks until the result arrives.
         * The integer arguments are not used.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val call = os[0] as ServiceCall
            val future = CompletableFuture<AbstractMarker>()
            // The callback is set before the message is sent, so any response to that send finds
            // it in place.
            TerminalService.setResponseCallback(call.service, FutureCompletion(future))
            TerminalService.sendMessage(call.service, call.messenger, PrintSpec)
            // get() has no timeout. It throws if the future fails or the thread is interrupted.
            val result: AbstractMarker = future.get()
            val step = secondaryState
            val low = step and 0xb
            // This is step + 11. secondaryState stays 1, so primaryState becomes 12.
            val next = ((step or 0xb) and low.inv()) + (low shl 1)
            primaryState = next % 128
            return result
        }
    }

    override fun awaitResult(): AbstractMarker =
        dispatch(arrayOf<Any?>(this), 128168580, -128168580, System.identityHashCode(this)) as AbstractMarker
}

/*
 * Holds an optional ProviderSource for a terminal handler and sends both clearing and reading it
 * through the static dispatch method, which takes the handler as the first element of an argument
 * array. Subclasses supply two start entry points; the internal one takes a context, a page
 * callback, a Payload4 sink, text, a UUID and StartOptions.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import java.util.UUID

abstract class BaseTerminalHandler(
    private var provider: ProviderSource? = null
) {
    companion object {
        // The key arguments select between clearing and reading the provider.
        @JvmStatic
        fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            if (i * 628 + i1 * 628 + (i1 or i2 or i.inv()) * -627 + ((i1.inv() or i2).inv() or i) * -627 + ((i or i2).inv() or (i1 or i2.inv()).inv()) * 627 != 1) {
                // This branch sets the provider to null and returns null, so a caller expecting a
                // provider gets nothing back from it.
                val handler = args[0] as BaseTerminalHandler
                handler.provider = null
                return null
            }
            return readProvider(args)
        }

        private fun readProvider(args: Array<Any?>): Any? {
            val handler = args[0] as BaseTerminalHandler
            return handler.provider
        }
    }

    fun release() {
        dispatch(arrayOf(this), -1821232080, 1821232080, System.identityHashCode(this))
    }

    fun currentProvider(): ProviderSource? {
        // The nullable cast returns null both when no provider is set and when dispatch takes the
        // clearing branch.
        return dispatch(arrayOf(this), 667938430, -667938429, System.identityHashCode(this)) as ProviderSource?
    }

    abstract fun start()
    internal abstract fun start(context: Context, onPage: (PageModel) -> Unit, sink: Sink<Payload4>, text: String, uuid: UUID, node: StartOptions)
}

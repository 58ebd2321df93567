/*
 * Supplies a ComponentHost on demand: calling create or invoking the object as a zero-argument
 * function builds a new one through ComponentFactory.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

internal object ComponentProvider : Lambda<ComponentHost>(0), Function0<ComponentHost> {
    override fun invoke(): ComponentHost = create()

    fun create(): ComponentHost = buildComponent()

    private fun buildComponent(): ComponentHost {
        // The last argument is the current time in milliseconds truncated to Int, so it differs
        // from call to call.
        val component = ComponentFactory.build(
            arrayOf<Any?>(
                ReflectionBridge.callbackInterceptor(ReflectionBridge.callbackSource),
                CallbackPair(SignalBuffer::install, SignalBuffer::onError),
            ),
            334213566,
            -334213566,
            System.currentTimeMillis().toInt(),
        ) as ComponentHost
        return component
    }
}

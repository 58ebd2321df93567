/*
 * Implements SessionHandler by delegating each call: one handle wraps the session for
 * BaseHolder.dispatch, and the other returns PinPadConfig's Boolean result.
 */
package com.nordarex.tsdk.crypto

open class TintDispatcher : SessionHandler {

    override fun handle(session: SessionHandle) {
        val provider = OtherDecoderProvider(session)
        val o = provider
        // The cast BaseHolder result is discarded; TintCallback enables the controller it
        // receives.
        BaseHolder.dispatch(arrayOf<Any?>(o, TintCallback), -162011425, 162011427, System.identityHashCode(o)) as BaseHolder
    }

    override fun handle(session: SessionHandle, config: PinPadConfig, first: Long, second: Long): Boolean {
        val o = config
        val receiver = o
        return PinPadConfig.dispatch(arrayOf<Any?>(receiver, session, first, second), -1751786702, 1751786703, System.identityHashCode(receiver)) as Boolean
    }
}

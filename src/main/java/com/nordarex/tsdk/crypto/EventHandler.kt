package com.nordarex.tsdk.crypto

/** Hands each event [EventBus] publishes on to its [EventDispatcher]. */
open class EventHandler(private val dispatcher: EventDispatcher) {
    fun handle(event: BaseCipher) {
        dispatcher.dispatch(event)
    }
}

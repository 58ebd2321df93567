package com.nordarex.tsdk.crypto

/** Takes the events an [EventHandler] is handed. */
interface EventDispatcher {
    fun dispatch(event: BaseCipher)
}

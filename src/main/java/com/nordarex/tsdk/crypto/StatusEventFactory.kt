package com.nordarex.tsdk.crypto

/** Makes the [StatusEvent] that describes a service message. */
object StatusEventFactory {
    @JvmStatic
    fun create(text: String): StatusEvent = StatusEvent.Described(text)
}

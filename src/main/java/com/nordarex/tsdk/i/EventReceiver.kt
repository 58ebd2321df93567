package com.nordarex.tsdk.i

/** Takes the events delivered to it. */
interface EventReceiver {
    fun deliver(event: Event)

    companion object {
        /** Hands [event] to [receiver]. */
        @JvmStatic
        fun deliver(receiver: EventReceiver, event: Event) = receiver.deliver(event)
    }
}

package com.nordarex.tsdk.i

/** Takes the view events its focus-change and long-click handlers pass on. */
interface EventBridge {
    fun handle(event: ViewEvent)

    companion object {
        /** Hands [event] to [bridge]. */
        @JvmStatic
        fun handle(bridge: EventBridge, event: ViewEvent) = bridge.handle(event)
    }
}

package com.nordarex.tsdk.crypto

/** Whether the PIN key view is ready; a [StackTraceAdapter] keeps it. */
class PinKeyView : Element() {
    @JvmField var ready: Boolean = false

    fun isReady(): Boolean = ready

    override fun snapshot(): Element = PinKeyView().also { it.ready = ready }

    override fun restore(source: Element, offset: Int) {
        ready = (source as PinKeyView).ready
    }
}

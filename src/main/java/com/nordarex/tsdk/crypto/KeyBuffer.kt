package com.nordarex.tsdk.crypto

/** A [KeyBufferHolder]'s element: the key buffer's state flags, copied whole by snapshot and restore. */
class KeyBuffer : Element() {
    @JvmField var empty: Boolean = true
    @JvmField var locked: Boolean = false
    @JvmField var expired: Boolean = false
    @JvmField var sessionBound: Boolean = false
    @JvmField var updateNeeded: Boolean = false

    fun isEmpty(): Boolean = empty
    fun isLocked(): Boolean = locked
    fun isExpired(): Boolean = expired
    fun isSessionBound(): Boolean = sessionBound
    fun needsUpdate(): Boolean = updateNeeded

    override fun snapshot(): Element = KeyBuffer().also { it.restore(this, 0) }

    override fun restore(source: Element, offset: Int) {
        val other = source as KeyBuffer
        empty = other.empty
        locked = other.locked
        expired = other.expired
        sessionBound = other.sessionBound
        updateNeeded = other.updateNeeded
    }
}

package com.nordarex.tsdk.crypto

import java.io.Closeable

/** An area that accepts or rejects touch points, and the listener it reports to. */
interface LineHeight : Closeable {
    val listener: Listener

    fun acceptTouch(x: Float, y: Float): Boolean

    /** Told about the touches an area accepts. */
    interface Listener
}

package com.nordarex.tsdk.crypto

import java.io.Closeable

/** The closeable byte content a [SessionConfigHolder] holds. */
interface ScrollBarSize : Closeable {
    fun bytes(): ByteArray
}

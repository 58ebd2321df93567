package com.nordarex.tsdk.crypto

import java.io.Closeable

class SessionConfigHolder(
    val map: Map<String, String>,
    val name: String,
    val size: ScrollBarSize,
    val label: String,
    val track: TrackDrawable = TrackDrawable.DEFAULT
) : Closeable {
    // Decodes the bytes held by size as UTF-8 text.
    fun sizeAsString(): String = String(size.bytes(), Charsets.UTF_8)

    /**
     * Closing the config also closes size, so call sizeAsString before this.
     */
    override fun close() {
        size.close()
    }
}

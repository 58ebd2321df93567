/*
 * Abstract BaseChannel that exposes a Boolean fixed at construction through the read-only
 * isFlagged.
 */
package com.nordarex.tsdk.crypto

internal abstract class FlaggedChannel private constructor(
    private val flag: Boolean,
    params: ChannelParams,
) : BaseChannel(params) {
    val isFlagged: Boolean
        get() = flag
}

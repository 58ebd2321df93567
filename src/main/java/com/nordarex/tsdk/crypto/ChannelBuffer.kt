package com.nordarex.tsdk.crypto

import kotlinx.coroutines.channels.Channel

class ChannelBuffer<T : Any>() {
    /**
     * Unlimited capacity means trySend never fails for being full, so offer never blocks.
     */
    private val channel = Channel<T>(Channel.UNLIMITED)

    // Drops every element that is still buffered
    fun clear() {
        // Empty body: each tryReceive drops one element; the loop stops when empty or closed.
        while (channel.tryReceive().getOrNull() != null) {
        }
    }

    fun cancel() {
        channel.cancel()
    }

    fun isEmpty(): Boolean {
        return channel.isEmpty
    }

    suspend fun receive(): T {
        return channel.receive()
    }

    fun offer(t: T) {
        val result = channel.trySend(t)
        // A closed channel drops the element silently; any other failure is reported
        if (!result.isSuccess && !result.isClosed) {
            throw DispatchException(41)
        }
    }
}

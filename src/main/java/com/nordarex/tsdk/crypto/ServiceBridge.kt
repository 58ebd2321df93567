package com.nordarex.tsdk.crypto

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The terminal's link to the SDK's service backend. Only the dispose-callback tokens are held here;
 * everything else goes to the hidden backend, which is not available, so those calls throw.
 */
internal object ServiceBridge {
    private val nextToken = AtomicInteger()
    private val tokens = ConcurrentHashMap<Int, () -> Unit>()

    // Registers a callback the backend runs when it disposes the terminal; returns its token.
    @JvmStatic
    fun createToken(callback: () -> Unit): Int {
        val token = nextToken.incrementAndGet()
        tokens[token] = callback
        return token
    }

    @JvmStatic
    fun release(token: Int) {
        tokens.remove(token)
    }

    @JvmStatic
    fun activate(nii: UUID, callbackData: ByteArray, completion: () -> Unit): Any = backend()

    @JvmStatic
    fun reset(): Unit = backend()

    @JvmStatic
    fun bind(context: android.content.Context): Unit = backend()

    @JvmStatic
    fun close(): Unit = backend()

    @JvmStatic
    fun setVolume(volume: Float): Unit = backend()

    @JvmStatic
    fun shutdown(): Unit = backend()

    @JvmStatic
    fun publicKey(): ByteArray? = backend()

    @JvmStatic
    fun installationId(): String? = backend()

    private fun backend(): Nothing = throw UnsupportedOperationException()
}

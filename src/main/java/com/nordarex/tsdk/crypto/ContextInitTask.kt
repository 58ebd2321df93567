/*
 * Runs a check by reflection. The task takes the context from its SdkContext, wraps
 * SdkContext.Completer.complete in a RootDetectionListener, and passes both with the flag 512 to a
 * static method that is looked up once and cached. The future completes with the listener's result
 * when the target calls the listener back.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.media.AudioTrack
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.concurrent.CompletableFuture

/**
 * Calls the looked-up target method with the SDK context and a callback that completes [future].
 */
internal class ContextInitTask(
    private val sdk: SdkContext,
    private val future: CompletableFuture<Boolean>
) : () -> Unit {

    override fun invoke() {
        val context = SdkContext.contextOf(sdk)
        val completeFn = RootDetectionListener { a, b -> SdkContext.Completer.complete(future, a, b) }

        try {
            resolveHiddenApi().invoke(
                null,
                context,
                512,
                completeFn
            )
        } catch (t: Throwable) {
            // Reflection wraps exceptions thrown by the target in InvocationTargetException, so
            // the cause is rethrown when present.
            throw t.cause ?: t
        }
    }

    // Looks the target method up once and keeps it in the shared cache.
    private fun resolveHiddenApi(): Method {
        val cache = ReflectionRegistry.methodCache
        var method = cache[863169454]
        if (method == null) {
            val maxVolume = AudioTrack.getMaxVolume()
            val owner = ReflectionRegistry.resolveClass(
                37 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                (64483 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                645 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            ) as Class<*>
            // keyOffset is 3, so seed is 0 for all three arguments of hide.
            val seed = (keyOffset - 3).toByte()
            method = owner.getMethod(
                hide(seed.toShort(), seed, seed.toShort()),
                Context::class.java,
                Int::class.javaPrimitiveType,
                RootDetectionListener::class.java
            )
            cache[863169454] = method
        }
        return method as Method
    }

    companion object {
        private const val keyOffset = 3
        private val encodedStrings = byteArrayOf()

        // Decodes the method name from encodedStrings.
        private fun hide(indexSeed: Short, lengthSeed: Byte, valueSeed: Short): String {
            // With all seeds 0, reading starts at index 4, the first byte is 115 and the result is
            // 24 bytes long.
            var index = indexSeed * 4 + 4
            var value = valueSeed * 3 + 115
            val length = 24 - lengthSeed * 4
            val bytes: ByteArray = encodedStrings
            val out = ByteArray(length)
            val last = length - 1
            var pos = 0
            out[pos] = value.toByte()
            while (pos != last) {
                pos++
                value = value - bytes[index] - 3
                index++
                out[pos] = value.toByte()
            }
            // ISO_8859_1 maps each byte to one char, so the name has exactly length characters.
            return String(out, Charsets.ISO_8859_1)
        }
    }
}

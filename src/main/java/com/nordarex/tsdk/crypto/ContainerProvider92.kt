package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies a [ContainerDescriptor] whose strings are decoded through reflectively loaded helpers.
 */
@Suppress("unused")
internal object ContainerProvider92 : () -> ContainerDescriptor {

    private var keyBytes: ByteArray? = ByteArray(0)

    private var seedLong: Long = 3697554198510975029L

    override fun invoke(): ContainerDescriptor {
        return createContainer()
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ContainerDescriptor {
        val maxVolume = AudioTrack.getMaxVolume()
        val roleKey = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 62980
        val role = decodeString("", roleKey).intern()
        val minVolume = AudioTrack.getMinVolume()
        val totalKey = 40519 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val total = decodeString("", totalKey).intern()
        val set = Registry.lookup(
            emptyArray(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String?>
        val dependencies = Dependencies(Seeds.KEY_SEED, 4)
        val source = ContainerMode.SECONDARY
        val recKey = (ViewConfiguration.getTapTimeout() shr 16) + 11093
        val rec = decodeString("", recKey).intern()
        return ContainerDescriptor(role, total, set, dependencies, source, rec)
    }

    private fun decodeString(encoded: String, key: Int): String {
        val chars = encoded.toCharArray()
        val state = StreamState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)

        try {
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val cache = ReflectionCache.methodCache

                var mixMethod = cache[-948056705]
                if (mixMethod == null) {
                    val type = ReflectionCache.loadClass(
                        69 - (ViewConfiguration.getTapTimeout() shr 16),
                        (32226 - View.combineMeasuredStates(0, 0)).toChar(),
                        KeyEvent.keyCodeFromString("") + 934
                    ) as Class<*>
                    mixMethod = type.getMethod(
                        decodeBytes(0, 0, 0),
                        Int::class.java,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-948056705] = mixMethod
                }
                val mixed = (mixMethod as Method).invoke(null, c.code, state, state) as Long
                values[index] = mixed xor (seedLong xor 0x34278295192ff578L)

                var advanceMethod = cache[-1317872680]
                if (advanceMethod == null) {
                    val type = ReflectionCache.loadClass(
                        46 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        (43184 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                        Process.getGidForName("") + 1107
                    ) as Class<*>
                    advanceMethod = type.getMethod(decodeBytes(0, 1, 0), Any::class.java, Any::class.java)
                    cache[-1317872680] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            }

            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                decoded[index] = values[index].toInt().toChar()
                val cache = ReflectionCache.methodCache
                var advanceMethod = cache[-1317872680]
                if (advanceMethod == null) {
                    val type = ReflectionCache.loadClass(
                        45 - ImageFormat.getBitsPerPixel(0),
                        ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 43184).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1106
                    ) as Class<*>
                    advanceMethod = type.getMethod(decodeBytes(0, 1, 0), Any::class.java, Any::class.java)
                    cache[-1317872680] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            }
            return String(decoded)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    private fun decodeBytes(mask: Byte, i: Short, enc: Short): String {
        val outLen = 1 - enc * 4
        var keyCursor = 4 - mask * 3
        val keyRef = keyBytes
        var pos = i + 97
        val decoded = ByteArray(outLen)
        val last = outLen - 1

        if (keyRef == null) {
            pos -= keyCursor
            keyCursor++
        }

        for (idx in decoded.indices) {
            decoded[idx] = pos.toByte()
            if (idx == last) break
            pos -= keyRef!![keyCursor++]
        }
        return String(decoded, Charsets.ISO_8859_1)
    }
}

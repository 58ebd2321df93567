package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Failure carrying a text and an optional cause; [describe] joins them with decoded separators.
 */
class TextFailure(
    private val text: String,
    override val cause: Throwable?
) : SdkError(cause), Describable {

    override fun describe(): String {
        return buildString {
            append(decode("", View.resolveSizeAndState(0, 0, 0) + 2819).intern())
            append(text)
            append(decode("", TypedValue.complexToFloat(0).compareTo(0.0f) + 2819).intern())
            append(cause?.javaClass?.simpleName)
            append(decode("", AudioTrack.getMinVolume().compareTo(0.0f) + 2819).intern())
            append(cause?.message)
        }
    }

    companion object {
        private val methodNameBytes: ByteArray = byteArrayOf()
        private const val decodeSeed = -409650656475979617L

        // Decodes each char through reflectively resolved methods; the second one moves state.index on.
        private fun decode(encoded: String, key: Int): String {
            try {
                val chars = encoded.toCharArray()
                val state = DecodeState()
                state.key = key
                val length = chars.size
                val values = LongArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= chars.size) break
                    val methodCache = ReflectionCache.methodCache
                    var transform: Any? = methodCache.get(-948056705)
                    if (transform == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.resolveClass(
                            70 - elapsedRealtimeNanos.compareTo(0L),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 32226).toChar(),
                            (Process.myPid() shr 22) + 934
                        ) as Class<*>
                        transform = owner.getMethod(
                            decodeMethodName(0, 0, 1),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methodCache.put(-948056705, transform)
                    }
                    val value = (transform as Method).invoke(null, chars[index].code, state, state) as Long
                    values[index] = value xor (decodeSeed xor 0x34278295192ff578L)
                    var advance: Any? = methodCache.get(-1317872680)
                    if (advance == null) {
                        val owner = ReflectionCache.resolveClass(
                            AudioTrack.getMaxVolume().compareTo(0.0f) + 45,
                            (43184 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            1105 - TextUtils.indexOf("", '0')
                        ) as Class<*>
                        advance = owner.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        methodCache.put(-1317872680, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                }
                val result = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= chars.size) break
                    result[index] = values[index].toInt().toChar()
                    val methodCache = ReflectionCache.methodCache
                    var advance: Any? = methodCache.get(-1317872680)
                    if (advance == null) {
                        val owner = ReflectionCache.resolveClass(
                            View.MeasureSpec.getMode(0) + 46,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 43184).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 1106
                        ) as Class<*>
                        advance = owner.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        methodCache.put(-1317872680, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                }
                return String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a reflective method name from methodNameBytes.
        private fun decodeMethodName(count: Int, offset: Int, base: Int): String {
            var value = 98 - base
            var position = 3 - offset * 3
            val bytes = methodNameBytes
            val size = count * 3 + 1
            val result = ByteArray(size)
            val last = size - 1
            var i = 0
            while (true) {
                result[i] = value.toByte()
                position++
                if (i == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                val step = bytes[position]
                i++
                value += step
            }
        }
    }
}

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

abstract class SdkStateGate {

    fun checkState(state: SdkState): Boolean {
        if (state !== requiredState()) {
            val minVolume = AudioTrack.getMinVolume()
            val prefixKey = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 61909
            val message = StringBuilder()
                .append(decode("", prefixKey).intern())
                .append(requiredState().label())
                .append(decode("", TextUtils.lastIndexOf("", '0') + 46440).intern())
                .append(state.label())
                .toString()
            Logger.dispatch(arrayOf<Any?>(message), 222530559, -222530559, System.currentTimeMillis().toInt())
            return false
        }
        if (!isReady()) {
            throw SdkException(4003, requiredState().label().toString())
        }
        return true
    }

    abstract fun requiredState(): SdkState

    abstract fun isReady(): Boolean

    private companion object {
        private const val SEED = -3963035761345878184L
        private val NAME_BYTES = byteArrayOf()

        // Decodes an obfuscated literal through reflectively resolved mixing and stepping methods.
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            val mixed = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val ch = chars[index]
                val cache = ReflectionCache.cache
                val value = try {
                    var mixer = cache[-948056705]
                    if (mixer == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            69 - Color.blue(0),
                            (32226 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            935 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                        ) as Class<*>
                        mixer = owner.getMethod(
                            methodName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-948056705] = mixer
                    }
                    (mixer as Method).invoke(null, ch.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mixed[index] = value xor (SEED xor 0x34278295192ff578L)
                try {
                    var step = cache[-1317872680]
                    if (step == null) {
                        val owner = ReflectionCache.loadClass(
                            Process.getGidForName("") + 47,
                            (43184 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            Color.red(0) + 1106
                        ) as Class<*>
                        step = owner.getMethod(methodName(0, 1, 0), Any::class.java, Any::class.java)
                        cache[-1317872680] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                result[index] = mixed[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.cache
                    var step = cache[-1317872680]
                    if (step == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 46,
                            (Color.argb(0, 0, 0, 0) + 43184).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 1106
                        ) as Class<*>
                        step = owner.getMethod(methodName(0, 1, 0), Any::class.java, Any::class.java)
                        cache[-1317872680] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        private fun methodName(count: Short, offset: Int, start: Int): String {
            var value = offset + 97
            var index = 3 - start * 2
            val length = count * 3 + 1
            val table = NAME_BYTES
            val out = ByteArray(length)
            var pos = 0
            while (true) {
                index++
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == length) {
                    // each byte becomes the low half of a char
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                value += table[index]
                pos = next
            }
        }
    }
}

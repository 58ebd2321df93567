package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.io.Serializable
import java.lang.reflect.Method

internal class DeviceProfile(
    val enabled: Boolean,
    val visible: Boolean,
    val count: Int,
    val label: String?,
    val tag: String?
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceProfile) return false

        if (enabled != other.enabled) return false
        if (visible != other.visible) return false
        if (count != other.count) return false
        if (label != other.label) return false
        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (enabled) 1 else 0
        result = 31 * result + (if (visible) 1 else 0)
        result = 31 * result + count
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (tag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        decode(
            5 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 173,
            true,
            "",
            4 - TextUtils.getOffsetAfter("", 0),
            out
        )
        return (out[0] as String).intern()
    }

    companion object {
        private const val CHAR_KEY = -952213108

        private val nameTable: ByteArray? = byteArrayOf()

        @JvmStatic
        fun readEnabled(args: Array<Any?>, key: Int, check: Int, hash: Int): Any {
            return (args[0] as DeviceProfile).enabled
        }

        // Each char is offset and passed through a reflectively resolved helper, then the result
        // is rotated by the shift and optionally reversed.
        private fun decode(shift: Int, offset: Int, reverse: Boolean, source: String?, length: Int, out: Array<Any?>) {
            val chars = source?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                result[index] = (offset + state.current.code).toChar()
                val c = result[index]
                val cache = ReflectCache.methods
                val decoded = try {
                    var method = cache[-1852852329]
                    if (method == null) {
                        val type = ReflectCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 44,
                            ((ViewConfiguration.getTouchSlop() shr 8) + 46746).toChar(),
                            Color.argb(0, 0, 0, 0) + 725
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(1, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-1852852329, method)
                    }
                    (method as Method).invoke(null, c.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = decoded
                try {
                    var method = cache[1146700402]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val fraction = TypedValue.complexToFloat(0)
                        val type = ReflectCache.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 40,
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 475
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    try {
                        val cache = ReflectCache.methods
                        var method = cache[1146700402]
                        if (method == null) {
                            val type = ReflectCache.loadClass(
                                Color.green(0) + 40,
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 475
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1146700402, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        // Builds a helper method name from the seed and the name table.
        private fun methodName(seed: Byte, start: Int, size: Byte, out: Array<Any?>) {
            val length = 1 - size * 4
            var index = start * 2 + 4
            val table = nameTable
            var value = 109 - seed
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                value += index
                index++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += table!![index]
                index++
            }
        }
    }
}

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class KeyTable16 constructor(key: ByteArray) : FilterBase(key) {
    init {
        if (key.size != 16) {
            val out = arrayOfNulls<Any?>(1)
            decodeString("", 47220 - TextUtils.indexOf("", '0'), out)
            val message = (out[0] as String).intern()
            throw IllegalArgumentException(message.toString())
        }
    }

    companion object {
        private var nameBytes = ByteArray(0)
        private var seed: Long = 0
        init {
            initializeState()
        }
        private fun initializeState() {
            seed = -2160900312454088635L
        }

        // Decodes an obfuscated string with the help of reflectively loaded step methods
        private fun decodeString(s: String, key: Int, out: Array<Any?>) {
            val cs = s.toCharArray()
            val animation = DecodeState()
            animation.key = key
            val buffer = LongArray(cs.size) { 0L }
            animation.pos = 0
            while (animation.pos < cs.size) {
                val pos = animation.pos
                val c = cs[pos]
                val cache = MethodRegistry.methodCache
                val value = try {
                    var method = cache[-948056705]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = MethodRegistry.loadClass(
                                69 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                ((if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1) + 32226).toChar(),
                                933 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)) as Class<*>
                        val names = arrayOfNulls<Any?>(1)
                        buildName(0, 0, 0, names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-948056705] = method
                    }
                    (method as Method).invoke(null, c.code, animation, animation) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                buffer[pos] = value xor (seed xor 0x34278295192ff578L)
                try {
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val owner = MethodRegistry.loadClass(
                                Color.argb(0, 0, 0, 0) + 46,
                                (43184 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                                1105 - android.os.Process.getGidForName("")) as Class<*>
                        val names = arrayOfNulls<Any?>(1)
                        buildName(1, 0, 0, names)
                        advance = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, animation, animation)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            val stringChars = CharArray(cs.size)
            animation.pos = 0
            while (animation.pos < cs.size) {
                stringChars[animation.pos] =
                    buffer[animation.pos].toInt().toChar()
                try {
                    val cache = MethodRegistry.methodCache
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val owner = MethodRegistry.loadClass(
                                46 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (43184 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                1106 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>
                        val names = arrayOfNulls<Any?>(1)
                        buildName(1, 0, 0, names)
                        advance = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, animation, animation)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            out[0] = String(stringChars)
        }

        // Builds a method name from the offsets into nameBytes
        private fun buildName(s: Short, s2: Byte, i: Int, out: Array<Any?>) {
            var value = s + 97
            val length = 1 - s2 * 4
            val source = nameBytes
            var index = 3 - i * 3
            val array = ByteArray(length)
            var pos = 0
            while (true) {
                array[pos] = value.toByte()
                pos++
                index++
                if (pos == length) {
                    out[0] = String(array, Charsets.ISO_8859_1)
                    return
                }
                value = -source[index] + value
            }
        }
    }
}

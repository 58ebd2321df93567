package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class StringDecryptor(data: ByteArray) : BinaryValue(data) {
    companion object {
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var chars: CharArray? = null
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var tick: Int = 0
        private var tickNext: Int = 1

        init {
            init0()
            initChars()
            val step = tickNext + 123
            tick = step % 128
        }

        // Builds a string from the shared char table; params holds offset, length, delta and rotation.
        private fun decode(reverse: Boolean, params: IntArray, flagText: String?, out: Array<Any?>) {
            var flags: ByteArray? = null
            val entry = stateA + 3
            stateB = entry % 128
            if (flagText != null) {
                flags = flagText.toByteArray(Charsets.ISO_8859_1)
                val next = stateB + 79
                stateA = next % 128
            }
            val holder = IndexHolder()
            val offset = params[0]
            val length = params[1]
            val delta = params[2]
            val rotation = params[3]
            var source = chars
            if (source != null) {
                val mapped = CharArray(source.size)
                var position = 0
                while (position < source.size) {
                    val step = stateA + 101
                    stateB = step % 128
                    if (step % 2 == 0) {
                        val original = source[position]
                        val value = try {
                            val args = arrayOf<Any?>(original.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(436394827)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51,
                                    (TextUtils.indexOf("", "", 0) + 15254).toChar(),
                                    TextUtils.indexOf("", "", 0) + 424
                                ) as Class<*>
                                val marker: Byte = -1
                                val names = arrayOfNulls<Any>(1)
                                decodeName(19, marker.toInt(), (marker + 1).toByte().toInt(), names)
                                method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                cache.put(436394827, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[position] = value
                        position++
                        continue
                    }
                    val original = source[position]
                    val value = try {
                        val args = arrayOf<Any?>(original.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(436394827)
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                51 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (15254 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 424
                            ) as Class<*>
                            val marker: Byte = -1
                            val names = arrayOfNulls<Any>(1)
                            decodeName(19, marker.toInt(), (marker + 1).toByte().toInt(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache.put(436394827, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[position] = value
                    position++
                }
                source = mapped
            }
            var result = CharArray(length)
            System.arraycopy(source, offset, result, 0, length)
            if (flags != null) {
                val transformed = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val current = holder.index
                    if (current < length) {
                        if (flags[current].toInt() == 1) {
                            val step = stateA + 21
                            stateB = step % 128
                            if (step % 2 == 0) {
                                val original = result[current]
                                val value = try {
                                    val args = arrayOf<Any?>(original.code, previous.code)
                                    val cache = ReflectionCache.methodCache
                                    var method = cache.get(927710185)
                                    if (method == null) {
                                        val type = ReflectionCache.loadClass(
                                            (ViewConfiguration.getLongPressTimeout() shr 16) + 34,
                                            ExpandableListView.getPackedPositionType(0L).toChar(),
                                            ExpandableListView.getPackedPositionType(0L) + 1194
                                        ) as Class<*>
                                        val marker: Byte = -1
                                        val names = arrayOfNulls<Any>(1)
                                        decodeName(18, marker.toInt(), (marker + 1).toByte().toInt(), names)
                                        method = type.getMethod(
                                            names[0] as String,
                                            Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType
                                        )
                                        cache.put(927710185, method)
                                    }
                                    (method as Method).invoke(null, *args) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                transformed[current] = value
                                throw NullPointerException()
                            }
                            val original = result[current]
                            val value = try {
                                val args = arrayOf<Any?>(original.code, previous.code)
                                val cache = ReflectionCache.methodCache
                                var method = cache.get(927710185)
                                if (method == null) {
                                    val first = 33 - TextUtils.lastIndexOf("", '0', 0)
                                    val complex = TypedValue.complexToFloat(0)
                                    val type = ReflectionCache.loadClass(
                                        first,
                                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar(),
                                        1194 - TextUtils.indexOf("", "")
                                    ) as Class<*>
                                    val marker: Byte = -1
                                    val names = arrayOfNulls<Any>(1)
                                    decodeName(18, marker.toInt(), (marker + 1).toByte().toInt(), names)
                                    method = type.getMethod(
                                        names[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    cache.put(927710185, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            transformed[current] = value
                        } else {
                            val original = result[current]
                            val value = try {
                                val args = arrayOf<Any?>(original.code, previous.code)
                                val cache = ReflectionCache.methodCache
                                var method = cache.get(2014389375)
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        68 - TextUtils.indexOf("", '0', 0, 0),
                                        (32226 - View.getDefaultSize(0, 0)).toChar(),
                                        934 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                    ) as Class<*>
                                    val seed: Byte = 0
                                    val start = (seed - 1).toByte()
                                    val names = arrayOfNulls<Any>(1)
                                    decodeName(seed, start.toInt(), (start + 1).toByte().toInt(), names)
                                    method = type.getMethod(
                                        names[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    cache.put(2014389375, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            transformed[current] = value
                        }
                        previous = transformed[holder.index]
                        try {
                            val args = arrayOf<Any?>(holder, holder)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(625315228)
                            if (method == null) {
                                val first = TextUtils.lastIndexOf("", '0') + 52
                                val second = View.getDefaultSize(0, 0).toChar()
                                val complex = TypedValue.complexToFloat(0)
                                method = (ReflectionCache.loadClass(
                                    first,
                                    second,
                                    41 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(625315228, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val tail = stateA + 95
                        stateB = tail % 128
                        continue
                    }
                    result = transformed
                    break
                }
            }
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            if (reverse) {
                val step = stateB + 21
                stateA = step % 128
                val reversed = CharArray(length)
                var position = 0
                while (true) {
                    holder.index = position
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    reversed[position] = result[length - position - 1]
                    position++
                }
                result = reversed
            }
            if (delta > 0) {
                var position = 0
                while (true) {
                    holder.index = position
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    val step = stateA + 3
                    stateB = step % 128
                    if (step % 2 == 0) {
                        result[position] = (result[position].code % params[3]).toChar()
                        position = position shr 0
                        continue
                    }
                    result[position] = (result[position].code - params[2]).toChar()
                    position++
                }
            }
            out[0] = String(result)
        }

        internal fun initChars() {
            chars = charArrayOf()
        }

        // Rebuilds a reflective member name from the key table.
        private fun decodeName(seed: Byte, start: Int, size: Int, out: Array<Any?>) {
            var position = start + 4
            val table = keyBytes
            var value = 122 - seed * 3
            val count = 1 - size * 2
            val bytes = ByteArray(count)
            var index = -1
            val last = count - 1
            if (table == null) {
                value = position + last
                index = -1
            }
            while (true) {
                index++
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![position]
            }
        }

        private fun init0() {
            keyBytes = "".toByteArray()
            keyOffset = 236
        }
    }

    init {
        if (data.size != 4) {
            val intArray = IntArray(0)
            val objArray = Array<Any?>(1) { null }
            decode(
                false,
                intArray,
                "",
                objArray
            )
            throw IllegalArgumentException((objArray[0] as String).intern())
        }
    }
}

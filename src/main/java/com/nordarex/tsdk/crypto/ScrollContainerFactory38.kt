package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactory38 : () -> ScrollContainer {
    private var cipherBytes: ByteArray? = null
    private var cipherChars: CharArray? = null
    private var cycleStep: Int
    private var cycleIndex: Int
    private var flagA: Int
    private var flagB: Int
    private var keyChar: Char
    private var shiftKey: Int
    init {
        shiftKey = 0
        cipherBytes = ByteArray(0)
        shiftKey = 5
        cycleIndex = 0
        cycleStep = 1
        flagA = 0
        flagB = 1
        cipherChars = CharArray(0)
        keyChar = '\u59cf'
        val step = flagB + 97
        flagA = step % 128
        if (step % 2 != 0) {
            try {
                val quotient = 69 / 0
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    // Decodes a string: pairs of characters are looked up in a grid built from the
    // character table, then every character is XOR-masked.
    private fun decryptString(key: Byte, encoded: String, length: Int, out: Array<Any?>) {
        var counter: Int
        val source = encoded.toCharArray()
        val state = CipherState()
        var table = cipherChars
        if (table != null) {
            val size = table.size
            val converted = CharArray(size)
            var position = 0
            while (position < size) {
                counter = cycleIndex + 41
                cycleStep = counter % 128
                if (counter % 2 != 0) {
                    val c = table[position]
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        val methodCache = ReflectCache.methodCache
                        var method = methodCache[-2089971396]
                        if (method == null) {
                            val type = ReflectCache.loadClass(
                                38 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (58892 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 2037
                            ) as Class<*>
                            val nameKey = (shiftKey - 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeKey(nameKey, nameKey.toInt(), nameKey.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(-2089971396, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[position] = charValue
                    position++
                    continue
                }
                val c = table[position]
                val charValue = try {
                    val args = arrayOf<Any?>(c.code)
                    val methodCache = ReflectCache.methodCache
                    var method = methodCache[-2089971396]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectCache.loadClass(
                            TextUtils.getOffsetBefore("", 0) + 38,
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 58892).toChar(),
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 2036
                        ) as Class<*>
                        val nameKey = (shiftKey - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(nameKey, nameKey.toInt(), nameKey.toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(-2089971396, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                converted[position] = charValue
                position %= 1
            }
            table = converted
        }
        val currentKey = keyChar
        val gridWidth = try {
            val args = arrayOf<Any?>(currentKey.code)
            val methodCache = ReflectCache.methodCache
            var method = methodCache[-2089971396]
            if (method == null) {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val type = ReflectCache.loadClass(
                    38 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                    (KeyEvent.keyCodeFromString("") + 58892).toChar(),
                    Color.rgb(0, 0, 0) + 16779253
                ) as Class<*>
                val nameKey = (shiftKey - 5).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeKey(nameKey, nameKey.toInt(), nameKey.toShort(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methodCache.put(-2089971396, method)
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairLimit: Int
        if (length % 2 != 0) {
            pairLimit = length - 1
            result[pairLimit] = (source[pairLimit].code - key).toChar()
        } else {
            pairLimit = length
        }
        if (pairLimit > 1) {
            state.index = 0
            while (true) {
                var index = state.index
                if (index >= pairLimit) break
                counter = cycleStep + 123
                cycleIndex = counter % 128
                if (counter % 2 != 0) {
                    state.first = source[index]
                    state.second = source[index]
                } else {
                    state.first = source[index]
                    state.second = source[index + 1]
                }
                if (state.first == state.second) {
                    result[index] = (state.first.code - key).toChar()
                    index++
                    result[index] = (state.second.code - key).toChar()
                } else {
                    val methodCache = ReflectCache.methodCache
                    val columnLookup = try {
                        val width = gridWidth.code
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width,
                            state, state, width, state, state, width, state
                        )
                        var method = methodCache[-2029485309]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val type = ReflectCache.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 48,
                                (Process.getGidForName("") + 1).toChar(),
                                2729 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                            ) as Class<*>
                            val nameKey = (shiftKey - 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeKey(nameKey, nameKey.toInt(), (nameKey + 1).toByte().toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                            method = type.getMethod(name[0] as String, *parameterTypes)
                            methodCache.put(-2029485309, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    if (columnLookup == secondColumn) {
                        val firstIndex = try {
                            val width = gridWidth.code
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            var method = methodCache[1124461150]
                            if (method == null) {
                                val type = ReflectCache.loadClass(
                                    View.MeasureSpec.getMode(0) + 53,
                                    TextUtils.getOffsetBefore("", 0).toChar(),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 1053
                                ) as Class<*>
                                val nameKey = (shiftKey - 5).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeKey(nameKey, nameKey.toInt(), (nameKey + 2).toByte().toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = type.getMethod(name[0] as String, *parameterTypes)
                                methodCache.put(1124461150, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * gridWidth.code + state.secondColumn
                        val pairIndex = state.index
                        result[pairIndex] = table!![firstIndex]
                        result[pairIndex + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow != secondRow) {
                            val secondIndex = secondRow * gridWidth.code + state.firstColumn
                            val pairIndex = state.index
                            result[pairIndex] = table!![firstRow * gridWidth.code + secondColumn]
                            result[pairIndex + 1] = table[secondIndex]
                        } else {
                            // Same row: both columns move one step back, wrapping around.
                            state.firstColumn = (state.firstColumn + gridWidth.code - 1) % gridWidth.code
                            val shiftedFirst = state.firstColumn
                            state.secondColumn = (secondColumn + gridWidth.code - 1) % gridWidth.code
                            val shiftedSecond = state.secondColumn
                            val pairIndex = state.index
                            result[pairIndex] = table!![firstRow * gridWidth.code + shiftedFirst]
                            result[pairIndex + 1] = table[secondRow * gridWidth.code + shiftedSecond]
                        }
                    }
                }
                state.index += 2
            }
        }
        counter = cycleStep + 33
        cycleIndex = counter % 128
        var position = 0
        while (true) {
            if (position < length) {
                val next = position + 1
                result[position] = (result[position].code xor 13722).toChar()
                position = next
            } else {
                val decoded = String(result)
                counter = cycleStep + 29
                cycleIndex = counter % 128
                out[0] = decoded
                return
            }
        }
    }

    // Builds a short string from the byte table; each byte becomes one character.
    private fun decodeKey(lengthKey: Byte, offsetKey: Int, valueKey: Short, out: Array<Any?>) {
        var offset = offsetKey * 3 + 4
        val size = 1 - lengthKey * 3
        val bytes = cipherBytes
        var value = 116 - valueKey * 2
        val decoded = ByteArray(size)
        val last = size - 1
        var position = 0
        if (bytes == null) {
            offset++
            value = -last + value
        }
        while (true) {
            decoded[position] = value.toByte()
            if (position == last) {
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            position++
            val next = bytes!![offset]
            offset++
            value = -next + value
        }
    }

    override fun invoke(): ScrollContainer {
        val before = flagB + 19
        flagA = before % 128
        val container = create()
        val after = flagB + 121
        flagA = after % 128
        return container
    }

    fun create(): ScrollContainer {
        val firstKey = (104 - View.getDefaultSize(0, 0)).toByte()
        val firstLength = View.combineMeasuredStates(0, 0) + 4
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstKey, "", firstLength, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondKey = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 68).toByte()
        val secondLength = 21 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondKey, "", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()
        val set = ScrollContainerFactory38Set.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = Dependencies(DependencySource.primary, 3)
        val kind = ContainerKind.STANDARD
        val thirdKey = (21 - TextUtils.lastIndexOf("", '0', 0)).toByte()
        val thirdLength = (ViewConfiguration.getTapTimeout() shr 16) + 77
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdKey, "", thirdLength, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, set, dependencies, kind, third)
        val counter = flagA + 37
        flagB = counter % 128
        if (counter % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }
}

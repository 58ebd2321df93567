package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Provides the [ScrollContainer] whose strings are stored encoded and
 * decoded at runtime.
 */
internal object ContainerFactory65 : () -> ScrollContainer {
    private var stringKey = 0
    private var stringData: ByteArray? = null
    private var sourceChars: CharArray = CharArray(0)
    private var keyChar: Char = '\u59cc'
    private var evenDecodeCounter = 0
    private var oddDecodeCounter = 1
    private var evenCallCounter = 0
    private var oddCallCounter = 1

    init {
        initStringData()
        evenDecodeCounter = 0
        oddDecodeCounter = 1
        evenCallCounter = 0
        oddCallCounter = 1
        initChars()
        val step = evenCallCounter + 53
        oddCallCounter = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    private fun initStringData() {
        stringData = ByteArray(0)
        stringKey = 84
    }

    private fun initChars() {
        keyChar = '\u59cc'
        sourceChars = CharArray(0)
    }

    /** Decodes [data] through the character table into [_answer] at index 0. */
    private fun decodeString(key: Byte, data: String?, offset: Int, _answer: Array<Any?>) {
        val charSet = data?.toCharArray()
        val state = UiMessageCallbackKtWhenMappings()
        var table = sourceChars
        val decodedTable = CharArray(table.size)
        for (i in table.indices) {
            val step = oddDecodeCounter + 53
            evenDecodeCounter = step % 128
            if (step % 2 != 0) {
                val value = try {
                    val args = arrayOf<Any?>(table[i].code)
                    val cache = Reflection.methodCache
                    var method = cache[-2089971396]
                    if (method == null) {
                        val owner = Reflection.loadClass(
                            38 - (ViewConfiguration.getTapTimeout() shr 16),
                            (58891 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            TextUtils.indexOf("", "") + 2037
                        ) as Class<*>
                        val first: Byte = 2
                        val length = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, length.toShort(), (length - 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[i] = value
            } else {
                val value = try {
                    val args = arrayOf<Any?>(table[i].code)
                    val cache = Reflection.methodCache
                    var method = cache[-2089971396]
                    if (method == null) {
                        val owner = Reflection.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 38,
                            (58892 - KeyEvent.keyCodeFromString("")).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 2038
                        ) as Class<*>
                        val first: Byte = 2
                        val length = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, length.toShort(), (length - 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[i] = value
            }
        }
        table = decodedTable

        val keyValue = try {
            val args = arrayOf<Any?>(keyChar.code)
            val cache = Reflection.methodCache
            var method = cache[-2089971396]
            if (method == null) {
                val pidShift = 38 - (android.os.Process.myPid() shr 22)
                val keyMark = (TextUtils.lastIndexOf("", '0', 0) + 58893).toChar()
                val packed = ExpandableListView.getPackedPositionForGroup(0)
                val owner = Reflection.loadClass(
                    pidShift, keyMark,
                    2037 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                ) as Class<*>
                val first: Byte = 2
                val length = (first - 2).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(first, length.toShort(), (length - 1).toByte().toInt(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val width = keyValue.code

        val output = CharArray(offset)
        val limit: Int
        if (offset % 2 == 0) {
            limit = offset
        } else {
            val step = oddDecodeCounter + 37
            evenDecodeCounter = step % 128
            limit = offset - 1
            output[limit] = (charSet!![limit].code - key).toChar()
        }

        if (limit > 1) {
            val startStep = evenDecodeCounter + 69
            oddDecodeCounter = startStep % 128
            state.pos = 0
            while (state.pos < limit) {
                var pos = state.pos
                val pairStep = oddDecodeCounter + 103
                evenDecodeCounter = pairStep % 128
                val firstChar = charSet!![pos]
                state.c1Held = firstChar
                val secondChar = charSet[pos + 1]
                state.c2Held = secondChar
                if (firstChar == secondChar) {
                    output[pos] = (firstChar.code - key).toChar()
                    pos++
                    output[pos] = (secondChar.code - key).toChar()
                } else {
                    val cache = Reflection.methodCache
                    val column = try {
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                        var method = cache[-2029485309]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = Reflection.loadClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 48,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 2729
                            ) as Class<*>
                            val first: Byte = 1
                            val length = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, length.toShort(), (length - 1).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf(
                                Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java
                            )
                            method = owner.getMethod(name[0] as String, *parameterTypes)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    if (column == secondColumn) {
                        val columnStep = evenDecodeCounter + 99
                        oddDecodeCounter = columnStep % 128
                        val index = try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            var method = cache[1124461150]
                            if (method == null) {
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val owner = Reflection.loadClass(
                                    52 - ExpandableListView.getPackedPositionChild(0L),
                                    ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 1).toChar(),
                                    1053 - TextUtils.getCapsMode("", 0, 0)
                                ) as Class<*>
                                val first: Byte = 0
                                val length = first
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first, length.toShort(), (length - 1).toByte().toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = owner.getMethod(name[0] as String, *parameterTypes)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * width + state.secondColumn
                        val position = state.pos
                        output[position] = table[index]
                        output[position + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow != secondRow) {
                            // Different rows: swap columns across the rectangle
                            val secondIndex = secondRow * width + state.firstColumn
                            val position = state.pos
                            output[position] = table[firstRow * width + secondColumn]
                            output[position + 1] = table[secondIndex]
                        } else {
                            // Same row: shift both columns one step back
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + width - 1) % width
                            val shiftedSecondColumn = state.secondColumn
                            val position = state.pos
                            output[position] = table[firstRow * width + firstColumn]
                            output[position + 1] = table[secondRow * width + shiftedSecondColumn]
                        }
                    }
                }

                state.pos += 2
                val nextStep = evenDecodeCounter + 47
                oddDecodeCounter = nextStep % 128
            }
        }

        var i = 0
        while (i < offset) {
            output[i] = (output[i].code xor 0x359a).toChar()
            i++
            val xorStep = oddDecodeCounter + 11
            evenDecodeCounter = xorStep % 128
        }
        val result = String(output)
        val endStep = oddDecodeCounter + 91
        evenDecodeCounter = endStep % 128
        _answer[0] = result
    }

    /** Builds a reflective member name from [stringData] into [result] at index 0. */
    private fun decodeName(first: Byte, length: Short, offset: Int, result: Array<Any?>) {
        var index = offset + 4
        var value = first * 2 + 112
        val source = stringData
        val size = length * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var position = 0
        if (source == null) {
            value = last + index
        }
        while (true) {
            index++
            bytes[position] = value.toByte()
            if (position == last) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val next = source!![index]
            position++
            value += next
        }
    }

    fun create(): ScrollContainer {
        val packageNameKey = (-16777112 - Color.rgb(0, 0, 0)).toByte()
        val packageNameLength = 2 - View.getDefaultSize(0, 0)
        val packageNameResult = arrayOfNulls<Any>(1)
        decodeString(packageNameKey, "", packageNameLength, packageNameResult)
        val packageName = (packageNameResult[0] as String).intern()

        val tagKey = (View.resolveSize(0, 0) + 63).toByte()
        val tagLength = ExpandableListView.getPackedPositionGroup(0L) + 30
        val tagResult = arrayOfNulls<Any>(1)
        decodeString(tagKey, "", tagLength, tagResult)
        val tag = (tagResult[0] as String).intern()

        val allowedKeys = SetProvider.dispatch(arrayOf(),
            726754374, -726754361, System.currentTimeMillis().toInt()
        ) as Set<Int>
        val animation = ContainerAnimation(
            kind = ContainerDefaults.animationSource,
            first = -1,
            second = -1
        )
        val headerTitles = Tags.keyboard

        val threadTime = SystemClock.currentThreadTimeMillis()
        val backgroundKey =
            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 88).toByte()
        val backgroundLength = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 60
        val backgroundResult = arrayOfNulls<Any>(1)
        decodeString(backgroundKey, "", backgroundLength, backgroundResult)
        val backgroundColor = (backgroundResult[0] as String).intern()

        val container = ScrollContainer(
            first = packageName,
            second = tag,
            keys = allowedKeys,
            dependencies = animation,
            mode = headerTitles,
            extra = backgroundColor
        )
        val step = evenCallCounter + 49
        oddCallCounter = step % 128
        if (step % 2 != 0) {
            return container
        }
        24 / 0
        return container
    }

    override operator fun invoke(): ScrollContainer {
        val step = oddCallCounter + 105
        evenCallCounter = step % 128
        val container: ScrollContainer
        if (step % 2 != 0) {
            container = create()
            25 / 0
        } else {
            container = create()
        }
        return container
    }
}

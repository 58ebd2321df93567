package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Supplies the default [ScrollContainer]; its strings are decoded at runtime.
 */
internal object ConfigContainerProvider : Lambda<ScrollContainer>(0), () -> ScrollContainer {

    // 0xf0a445a3044a0a79 as a signed long
    private const val XOR_KEY = -0x0f5bba5cfbb5f587L

    private var nameTable: ByteArray? = null
    private var nameTableTag: Int = 0
    private var byteData: ByteArray? = null
    private var offsetKey: Int = 0
    private var seedKey: Int = 0
    private var shortData: ShortArray? = null
    private var baseKey: Int = 0
    private var decodeParity: Int = 0
    private var decodeStep: Int = 1
    private var invokeStep: Int = 0
    private var invokeParity: Int = 1

    init {
        initNameTable()
        initKeys()
        val step = invokeParity + 29
        invokeStep = step % 128
    }

    override fun invoke(): ScrollContainer {
        val step = invokeStep + 61
        invokeParity = step % 128
        if (step % 2 != 0) {
            val container = buildContainer()
            val next = invokeStep + 33
            invokeParity = next % 128
            if (next % 2 == 0) {
                val trap = 30 / 0
                return container
            }
            return container
        }
        buildContainer()
        throw NullPointerException()
    }

    fun buildContainer(): ScrollContainer {
        val titleOut = arrayOfNulls<Any>(1)
        decryptString(
            (TextUtils.getOffsetAfter("", 0) + 69).toByte(),
            TextUtils.indexOf("", '0', 0, 0) - 56,
            View.resolveSize(0, 0) + 2138100307,
            2130439453 - signOf(ViewConfiguration.getScrollFriction()),
            (-31 - (ViewConfiguration.getEdgeSlop() shr 16)).toShort(),
            titleOut
        )
        val title = (titleOut[0] as String).intern()

        val iconOut = arrayOfNulls<Any>(1)
        decryptString(
            (-45 - signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f))).toByte(),
            -50 - View.MeasureSpec.makeMeasureSpec(0, 0),
            ExpandableListView.getPackedPositionChild(0L) + 2138100293,
            2130439455 - View.MeasureSpec.getMode(0),
            (-16777160 - Color.rgb(0, 0, 0)).toShort(),
            iconOut
        )
        val icon = (iconOut[0] as String).intern()

        val tabs = SetFactory.create(
            arrayOf<Any?>(),
            -1500058892, 1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val config = ScrollAnimation(
            ScrollDefaults.tag,
            -1,
            -1,
        )
        val mode = ScrollMode.alwaysDrawn

        val labelOut = arrayOfNulls<Any>(1)
        decryptString(
            (-27 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte(),
            signOf(ViewConfiguration.getZoomControlsTimeout()) - 51,
            (ViewConfiguration.getTouchSlop() shr 8) + 2138100292,
            2130439465 - (ViewConfiguration.getPressedStateDuration() shr 16),
            (5 - signOf(ExpandableListView.getPackedPositionForGroup(0))).toShort(),
            labelOut
        )
        val label = (labelOut[0] as String).intern()

        val container = ScrollContainer(
            first = title,
            second = icon,
            keys = tabs,
            dependencies = config,
            mode = mode,
            extra = label,
        )
        val step = invokeStep + 23
        invokeParity = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // -1, 0 or 1 as a comparison with zero; NaN counts as below
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

    // Decodes one string into out[0]; helper methods are resolved through MethodCache by id
    private fun decryptString(
        mask: Byte,
        lengthKey: Int,
        seed: Int,
        offset: Int,
        addend: Short,
        out: Array<Any?>,
    ) {
        val state = DecodeState()
        val builder = StringBuilder()
        val key = baseKey

        var length = try {
            val args = arrayOf<Any?>(lengthKey, key)
            val methods = MethodCache.methods
            var method = methods.get(1450409688)
            if (method == null) {
                val type = MethodCache.loadClass(
                    67 - Color.green(0),
                    (signOf(android.os.Process.getElapsedCpuTime()) + 38943).toChar(),
                    TextUtils.lastIndexOf("", '0', 0) + 830
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods.put(1450409688, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val fromTable = length == -1

        if (fromTable) {
            var data = byteData
            if (data != null) {
                val size = data.size
                val decoded = ByteArray(size)
                var index = 0
                while (index < size) {
                    val step = decodeStep + 61
                    decodeParity = step % 128
                    if (step % 2 != 0) {
                        val current = data[index]
                        val value = try {
                            val args = arrayOf<Any?>(current.toInt())
                            val methods = MethodCache.methods
                            var method = methods.get(41066018)
                            if (method == null) {
                                val type = MethodCache.loadClass(
                                    (android.os.Process.myPid() shr 22) + 27,
                                    (android.os.Process.getGidForName("") + 52539).toChar(),
                                    TextUtils.indexOf("", '0', 0) + 2166
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(1, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index = index shr 0
                    } else {
                        val current = data[index]
                        val value = try {
                            val args = arrayOf<Any?>(current.toInt())
                            val methods = MethodCache.methods
                            var method = methods.get(41066018)
                            if (method == null) {
                                val type = MethodCache.loadClass(
                                    27 - Color.red(0),
                                    (ImageFormat.getBitsPerPixel(0) + 52539).toChar(),
                                    2165 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(1, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index++
                    }
                }
                data = decoded
            }
            if (data != null) {
                val table = byteData
                val tableIndex = try {
                    val args = arrayOf<Any?>(offset, offsetKey)
                    val methods = MethodCache.methods
                    var method = methods.get(1450409688)
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 67,
                            (KeyEvent.keyCodeFromString("") + 38944).toChar(),
                            signOf(PointF.length(0.0f, 0.0f)) + 829
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods.put(1450409688, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((table!![tableIndex].toLong() xor XOR_KEY).toInt().toByte() +
                        (baseKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                length = ((shortData!![offset + (offsetKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (baseKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }

        if (length > 0) {
            val step = decodeStep + 19
            decodeParity = step % 128
            val start: Int
            val extra: Int
            if (step % 2 != 0) {
                start = ((offset shl length) - 3) ushr (offsetKey.toLong() / -1106683041972352391L).toInt()
                extra = if (fromTable) 1 else 0
            } else {
                start = offset + length - 2 + (offsetKey.toLong() xor XOR_KEY).toInt()
                extra = if (fromTable) 1 else 0
            }
            state.cursor = start + extra

            val result = try {
                val args = arrayOf<Any?>(state, seed, seedKey, builder)
                val methods = MethodCache.methods
                var method = methods.get(1865008631)
                if (method == null) {
                    val type = MethodCache.loadClass(
                        41 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 182
                    ) as Class<*>
                    method = type.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    methods.put(1865008631, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.cur)
            state.prev = state.cur

            var data = byteData
            if (data != null) {
                val size = data.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    decoded[index] = (data[index].toLong() xor XOR_KEY).toInt().toByte()
                }
                val next = decodeParity + 45
                decodeStep = next % 128
                data = decoded
            }
            val useBytes = data != null

            var position = 1
            while (true) {
                state.index = position
                if (state.index >= length) {
                    break
                }
                val tick = decodeStep + 41
                decodeParity = tick % 128
                if (tick % 2 != 0) {
                    val trap = 34 / 0
                    if (useBytes) {
                        val value = (byteData!![state.cursor--].toLong() xor XOR_KEY).toInt().toByte()
                        state.cur = (state.prev.code + ((value + addend).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortData!![state.cursor--].toLong() xor XOR_KEY).toInt().toShort()
                        state.cur = (state.prev.code + ((value + addend).toShort().toInt() xor mask.toInt())).toChar()
                    }
                } else if (useBytes) {
                    val value = (byteData!![state.cursor--].toLong() xor XOR_KEY).toInt().toByte()
                    state.cur = (state.prev.code + ((value + addend).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (shortData!![state.cursor--].toLong() xor XOR_KEY).toInt().toShort()
                    state.cur = (state.prev.code + ((value + addend).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.cur)
                state.prev = state.cur
                position = state.index + 1
            }
        }
        out[0] = builder.toString()
    }

    private fun initKeys() {
        offsetKey = -2058479459
        baseKey = 71961156
        seedKey = -2067454852
        byteData = byteArrayOf()
    }

    // Builds a method name from nameTable into out[0]
    private fun decodeName(
        base: Byte,
        tableOffset: Short,
        sizeFactor: Short,
        out: Array<Any?>,
    ) {
        val table = nameTable
        val size = sizeFactor * 4 + 1
        var value = base * 3 + 102
        var position = 4 - tableOffset * 4
        val bytes = ByteArray(size)
        val last = size - 1
        if (table == null) {
            value += position
            position++
        }
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // each byte becomes a char with a zero high byte
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value = table!![position] + value
            position++
            index = next
        }
    }

    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableTag = 212
    }
}

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Supplies the default [ContainerConfig]; its string fields are decoded at runtime.
 */
internal object ConfigSupplier4 : () -> ContainerConfig {

    private var nameBytes: ByteArray? = null
    private var nameKey: Int = 0
    private var decodeFromBytes: Boolean = false
    private var keySeed: Int = 0
    private var alphabet: CharArray? = null
    private var skipIntDecoding: Boolean = false
    private var decodeStep: Int = 0
    private var decodeGuard: Int = 0
    private var buildStep: Int = 0
    private var buildGuard: Int = 0

    init {
        initNameKey()
        decodeStep = 0
        decodeGuard = 1
        buildStep = 0
        buildGuard = 1
        initTables()
        val step = buildGuard + 59
        buildStep = step % 128
    }

    /**
     * Decodes one string from the byte, int or char input (chosen by the mode flags)
     * through the character table and stores it in `out[0]`.
     */
    private fun decode(
        chars: String?,
        bytes: String?,
        ints: IntArray?,
        offset: Int,
        out: Array<Any?>,
    ) {
        val first = decodeStep + 35
        decodeGuard = first % 128
        if (first % 2 == 0) {
            throw NullPointerException()
        }
        val byteInput = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
        val charInput: CharArray?
        if (chars != null) {
            val second = decodeGuard + 59
            decodeStep = second % 128
            if (second % 2 != 0) {
                chars.toCharArray()
                throw NullPointerException()
            }
            charInput = chars.toCharArray()
        } else {
            charInput = null
        }
        val state = DecodeState()
        var table: CharArray? = alphabet
        if (table != null) {
            val mapped = CharArray(table.size)
            for (index in table.indices) {
                val c = table[index]
                val mappedChar: Char
                try {
                    val methodCache = RuntimeLoader.methodCache
                    var method = methodCache.get(437526885)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = RuntimeLoader.loadClass(
                            51 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (15255 - zoomControlsTimeout.compareTo(0L)).toChar(),
                            423 - ImageFormat.getBitsPerPixel(0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 3, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(437526885, method)
                    }
                    mappedChar = (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = mappedChar
            }
            table = mapped
        }
        val key: Int
        try {
            val methodCache = RuntimeLoader.methodCache
            var method = methodCache.get(-1505531103)
            if (method == null) {
                val cls = RuntimeLoader.loadClass(
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 42,
                    Color.alpha(0).toChar(),
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 1152,
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methodCache.put(-1505531103, method)
            }
            key = (method as Method).invoke(null, keySeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (decodeFromBytes) {
            state.length = byteInput!!.size
            val result = CharArray(state.length)
            state.symbolTable = 0
            val step = decodeStep + 25
            decodeGuard = step % 128
            while (true) {
                val position = state.symbolTable
                val length = state.length
                if (position >= length) {
                    out[0] = String(result)
                    return
                }
                result[position] = (table!![byteInput[length - 1 - position] + offset].code - key).toChar()
                try {
                    val methodCache = RuntimeLoader.methodCache
                    var method = methodCache.get(1644889849)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val cls = RuntimeLoader.loadClass(
                            33 - View.resolveSizeAndState(0, 0, 0),
                            (pointLength.compareTo(0.0f) + 60900).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 1228,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 2, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (!skipIntDecoding) {
            state.length = ints!!.size
            val result = CharArray(state.length)
            var position = 0
            while (true) {
                state.symbolTable = position
                position = state.symbolTable
                val length = state.length
                if (position >= length) {
                    break
                }
                val step = decodeStep + 107
                decodeGuard = step % 128
                if (step % 2 != 0) {
                    result[position] = (table!![ints[length - 1 - position] - offset].code - key).toChar()
                    position++
                    continue
                }
                result[position] = (table!![ints[length ushr position] ushr offset].code % key).toChar()
                position *= 0
            }
            out[0] = String(result)
            return
        }
        state.length = charInput!!.size
        val result = CharArray(state.length)
        state.symbolTable = 0
        while (true) {
            val position = state.symbolTable
            val length = state.length
            if (position >= length) {
                out[0] = String(result)
                return
            }
            result[position] = (table!![charInput[length - 1 - position].code - offset].code - key).toChar()
            try {
                val methodCache = RuntimeLoader.methodCache
                var method = methodCache.get(1644889849)
                if (method == null) {
                    val cls = RuntimeLoader.loadClass(
                        33 - Color.blue(0),
                        (60900 - TextUtils.getOffsetAfter("", 0)).toChar(),
                        1228 - Color.blue(0),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 2, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(1644889849, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    override fun invoke(): ContainerConfig {
        val step = buildGuard + 27
        buildStep = step % 128
        if (step % 2 == 0) {
            return buildContainer()
        }
        buildContainer()
        throw NullPointerException()
    }

    /**
     * Decodes the three string fields and constructs the [ContainerConfig].
     */
    fun buildContainer(): ContainerConfig {
        val firstOut = arrayOfNulls<Any>(1)
        decode(null, "", null, 127 - (ViewConfiguration.getWindowTouchSlop() shr 8), firstOut)
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decode(null, "", null, 126 - ExpandableListView.getPackedPositionChild(0L), secondOut)
        val second = (secondOut[0] as String).intern()
        val entries = Registry.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val dependency = Dependency(DependencyType.DEFAULT, 10)
        val style = ContainerMode.DEFAULT
        val thirdOut = arrayOfNulls<Any>(1)
        decode(null, "", null, TypedValue.complexToFloat(0).compareTo(0.0f) + 127, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ContainerConfig(first, second, entries, dependency, style, third)
        val step = buildStep + 29
        buildGuard = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    internal fun initTables() {
        skipIntDecoding = true
        decodeFromBytes = true
        keySeed = 1517327161
        alphabet = charArrayOf()
    }

    /**
     * Builds a short name from [nameBytes] as running sums, one byte per char.
     */
    private fun decodeName(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
        val source = nameBytes
        var value = 106 - second
        val size = third * 4 + 1
        var sourceIndex = first * 3 + 4
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        if (source == null) {
            value += last
            sourceIndex++
            index = -1
        }
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value = source!![sourceIndex] + value
            sourceIndex++
        }
    }

    internal fun initNameKey() {
        nameBytes = byteArrayOf()
        nameKey = 225
    }
}

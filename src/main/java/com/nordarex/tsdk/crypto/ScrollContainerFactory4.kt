package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * 文件说明：滚动容器工厂，负责组装滚动配置对象。
 */
internal object ScrollContainerFactory4 : Function0<ScrollContainer> {
    private var keySeed: Int = 0
    private var keyBytes: ByteArray? = null
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var keyChar1: Char = '\u0000'
    private var keyChar2: Char = '\u0000'
    private var keyChar3: Char = '\u0000'
    private var keyChar4: Char = '\u0000'
    private var counterC: Int = 1
    private var counterD: Int = 1

    init {
        init0()
        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1
        initChars()
        val next = counterC + 25
        counterD = next % 128
    }

    /**
     * 按两字符一组、16 轮解密字符串，结果写入 out[0]。
     */
    private fun decodeString(input: String?, length: Int, out: Array<Any?>) {
        val chars: CharArray? = if (input != null) {
            val step = counterA + 81
            counterB = step % 128
            input.toCharArray()
        } else {
            null
        }
        val source = chars!!
        val cursor = CharCursor()
        val result = CharArray(source.size)
        cursor.index = 0
        val block = CharArray(2)
        while (true) {
            val pos = cursor.index
            if (pos >= source.size) {
                break
            }
            val step = counterB + 91
            counterA = step % 128
            block[0] = source[pos]
            block[1] = source[pos + 1]
            var sum = 58224
            var round = 0
            while (round < 16) {
                val right = block[1]
                val left = block[0]
                val mixLeft = (left.code + sum) xor
                    ((left.code shl 4) + (keyChar3.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                val shiftLeft = left.code ushr 5
                val cache = ReflectiveLoader.methodCache
                val newRight: Char
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = keyChar1.code
                    args[2] = shiftLeft
                    args[1] = mixLeft
                    args[0] = right.code
                    var method = cache.get(278554171)
                    if (method == null) {
                        val target = ReflectiveLoader.loadClass(
                            android.os.Process.getGidForName("") + 44,
                            (View.MeasureSpec.getMode(0) + 52893).toChar(),
                            339 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>
                        val paramTypes = arrayOfNulls<Class<*>>(4)
                        val intType = Int::class.javaPrimitiveType
                        paramTypes[0] = intType
                        paramTypes[1] = intType
                        paramTypes[2] = intType
                        paramTypes[3] = intType
                        method = target.getMethod("", *paramTypes)
                        cache.put(278554171, method)
                    }
                    newRight = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[1] = newRight
                val currentLeft = block[0]
                val mixRight = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (keyChar2.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                val shiftRight = newRight.code ushr 5
                val newLeft: Char
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = keyChar4.code
                    args[2] = shiftRight
                    args[1] = mixRight
                    args[0] = currentLeft.code
                    var method = cache.get(278554171)
                    if (method == null) {
                        val classId = Color.rgb(0, 0, 0) + 16777259
                        val length = PointF.length(0.0f, 0.0f)
                        val target = ReflectiveLoader.loadClass(
                            classId,
                            (52893 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar(),
                            Color.blue(0) + 339
                        ) as Class<*>
                        val paramTypes = arrayOfNulls<Class<*>>(4)
                        val intType = Int::class.javaPrimitiveType
                        paramTypes[0] = intType
                        paramTypes[1] = intType
                        paramTypes[2] = intType
                        paramTypes[3] = intType
                        method = target.getMethod("", *paramTypes)
                        cache.put(278554171, method)
                    }
                    newLeft = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
                round++
            }
            val outPos = cursor.index
            result[outPos] = block[0]
            result[outPos + 1] = block[1]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                val cache = ReflectiveLoader.methodCache
                var method = cache.get(575768547)
                if (method == null) {
                    val classId = (ViewConfiguration.getPressedStateDuration() shr 16) + 39
                    val marker = TextUtils.getOffsetBefore("", 0).toChar()
                    val length = PointF.length(0.0f, 0.0f)
                    val target = ReflectiveLoader.loadClass(
                        classId,
                        marker,
                        1740 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                    ) as Class<*>
                    val zero: Byte = 0
                    val zeroCopy: Byte = zero
                    val nameOut = arrayOfNulls<Any>(1)
                    readName(zero.toShort(), zeroCopy.toInt(), zeroCopy, nameOut)
                    method = target.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache.put(575768547, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = counterA + 97
            counterB = next % 128
        }
        val decoded = String(result, 0, length)
        val step = counterB + 105
        counterA = step % 128
        out[0] = decoded
    }

    override fun invoke(): ScrollContainer {
        val step = counterD + 57
        counterC = step % 128
        val result = if (step % 2 != 0) {
            val instance = create()
            31 / 0
            instance
        } else {
            create()
        }
        val next = counterC + 121
        counterD = next % 128
        return result
    }

    /**
     * 创建滚动容器。
     */
    fun create(): ScrollContainer {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val titleLength = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 5
        val titleOut = arrayOfNulls<Any>(1)
        decodeString("", titleLength, titleOut)
        val title = (titleOut[0] as String).intern()
        val messageLength = 11 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val messageOut = arrayOfNulls<Any>(1)
        decodeString("", messageLength, messageOut)
        val message = (messageOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val items = CallDispatcher.dispatch(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val animation = ScrollAnimation(AnimationStyle.DEFAULT, -1, -1)
        val style = ContainerStyle.STANDARD
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val labelLength = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 172
        val labelOut = arrayOfNulls<Any>(1)
        decodeString("", labelLength, labelOut)
        val label = (labelOut[0] as String).intern()
        val container = ScrollContainer(title, message, items, animation, style, label)
        val next = counterC + 1
        counterD = next % 128
        if (next % 2 == 0) {
            72 / 0
            return container
        }
        return container
    }

    private fun initChars() {
        keyChar1 = '\u7bcd'
        keyChar3 = '\ufa77'
        keyChar2 = '\u9518'
        keyChar4 = '\ud56f'
    }

    /**
     * 由 keyBytes 生成方法名，结果写入 out[0]。
     */
    private fun readName(seed: Short, offset: Int, count: Byte, out: Array<Any?>) {
        var index = seed * 2 + 4
        var value = 110 - offset * 4
        val source = keyBytes
        val size = 1 - count * 3
        val bytes = ByteArray(size)
        val last = size - 1
        var pos: Int
        if (source == null) {
            val start = index
            index++
            value = start + -last
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            bytes[pos] = value.toByte()
            if (pos == last) {
                // 每个字节按无符号值映射为一个字符（高字节为 0）
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            pos++
            val delta = source!![index]
            index++
            value += -delta
        }
    }

    private fun init0() {
        keyBytes = ByteArray(0)
        keySeed = 131
    }
}

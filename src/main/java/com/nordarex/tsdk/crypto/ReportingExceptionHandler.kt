package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.nordarex.tsdk.internal.ErrorLog
import java.lang.reflect.Method

/**
 * 异常处理器：解码提示文本后上报异常
 */
class ReportingExceptionHandler internal constructor() : ExceptionHandlerBase() {
    companion object {
        // 方法名查找表
        private var stringTable: ByteArray? = null
        private var seed = 0
        private var decodeRoundA = 0
        private var decodeRoundB = 1
        private var handlerRoundA = 0
        private var handlerRoundB = 1
        private val decodeKey = -8604256500327138998L
        // 待解码字符表
        private val encoded: CharArray = charArrayOf()

        init {
            stringTable = byteArrayOf()
            seed = 156
        }

        // 核心字符串解密逻辑：每个字符经运行时加载的方法逐步解码
        private fun decodeString(length: Int, offset: Int, charKey: Char, result: Array<Any?>) {
            val cursor = Cursor()
            val longs = LongArray(length)
            cursor.index = 0
            val step = decodeRoundA + 67
            decodeRoundB = step % 128
            val parity = step % 2
            while (true) {
                val index = cursor.index
                if (index >= length) {
                    // 步骤2：将解码结果转为字符
                    val chars = CharArray(length)
                    cursor.index = 0
                    while (true) {
                        val charIndex = cursor.index
                        if (charIndex >= length) {
                            val finalString = String(chars)
                            val endStep = decodeRoundB + 109
                            decodeRoundA = endStep % 128
                            if (endStep % 2 != 0) {
                                val trap = 35 / 0
                                result[0] = finalString
                                return
                            }
                            result[0] = finalString
                            return
                        }
                        chars[charIndex] = longs[charIndex].toInt().toChar()
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val methodCache = RuntimeLoader.methodCache
                            var method = methodCache.get(-9173745)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val nameLength = 39 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                                val classKey = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = RuntimeLoader.loadClass(
                                    nameLength, classKey,
                                    (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 895
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methodCache.put(-9173745, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }

                // 步骤1：解密字符数组
                val roundStep = decodeRoundA + 59
                decodeRoundB = roundStep % 128
                if (roundStep % 2 == 0) {
                    val source = encoded[offset shr index]
                    val baseCode = try {
                        val args = arrayOf<Any?>(source.code)
                        val methodCache = RuntimeLoader.methodCache
                        var method = methodCache.get(1073987954)
                        if (method == null) {
                            val realtime = SystemClock.elapsedRealtime()
                            val owner = RuntimeLoader.loadClass(
                                36 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1),
                                (54922 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                Color.rgb(0, 0, 0) + 16779909
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(1, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(1073987954, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = cursor.index.toLong()
                    val decoded = try {
                        val args = arrayOf<Any?>(baseCode, position, decodeKey, charKey.code)
                        val methodCache = RuntimeLoader.methodCache
                        var method = methodCache.get(1625422853)
                        if (method == null) {
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = RuntimeLoader.loadClass(
                                (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 46,
                                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 60672).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 2431
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(2, 0, 0, name)
                            val longType = Long::class.javaPrimitiveType
                            method = owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                            methodCache.put(1625422853, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    longs[index] = decoded
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val methodCache = RuntimeLoader.methodCache
                        var method = methodCache.get(-9173745)
                        if (method == null) {
                            val owner = RuntimeLoader.loadClass(
                                38 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                895 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(-9173745, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val source = encoded[offset + index]
                    val baseCode = try {
                        val args = arrayOf<Any?>(source.code)
                        val methodCache = RuntimeLoader.methodCache
                        var method = methodCache.get(1073987954)
                        if (method == null) {
                            val owner = RuntimeLoader.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 35,
                                (View.resolveSizeAndState(0, 0, 0) + 54922).toChar(),
                                2692 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(1, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(1073987954, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = cursor.index.toLong()
                    val decoded = try {
                        val args = arrayOf<Any?>(baseCode, position, decodeKey, charKey.code)
                        val methodCache = RuntimeLoader.methodCache
                        var method = methodCache.get(1625422853)
                        if (method == null) {
                            val nameLength = TextUtils.indexOf("", "") + 47
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = RuntimeLoader.loadClass(
                                nameLength,
                                ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 60671).toChar(),
                                2431 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(2, 0, 0, name)
                            val longType = Long::class.javaPrimitiveType
                            method = owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                            methodCache.put(1625422853, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    longs[index] = decoded
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val methodCache = RuntimeLoader.methodCache
                        var method = methodCache.get(-9173745)
                        if (method == null) {
                            val owner = RuntimeLoader.loadClass(
                                View.getDefaultSize(0, 0) + 38,
                                KeyEvent.normalizeMetaState(0).toChar(),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 896
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(-9173745, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // 方法名构建：按查找表逐字节生成
        private fun decodeName(start: Short, length: Int, offset: Int, result: Array<Any?>) {
            val bufSize = 1 - length * 4
            val table = stringTable
            var key = 101 - start
            var tableIdx = 3 - offset * 4
            val buffer = ByteArray(bufSize)
            val last = bufSize - 1
            val startIndex: Int
            if (table == null) {
                key = last + -tableIdx
                startIndex = 0
            } else {
                startIndex = 0
            }
            var index = startIndex

            // 逐字节解密
            while (true) {
                buffer[index] = key.toByte()
                if (index == last) {
                    result[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                tableIdx++
                val delta = table!![tableIdx]
                index++
                key += -delta
            }
        }
    }

    override fun exceptionHandler(t: Throwable) {
        val step = handlerRoundA + 19
        handlerRoundB = step % 128
        val parity = step % 2
        val errorLog = ErrorLog
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val length = 34 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
        val offset = TextUtils.lastIndexOf("", '0', 0) + 1
        val charKey = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 38036).toChar()
        val result = arrayOfNulls<Any>(1)
        decodeString(length, offset, charKey, result)
        ErrorReporter.report(
            arrayOf<Any?>((result[0] as String).intern()),
            -1658236709,
            1658236710,
            System.currentTimeMillis().toInt()
        )
        ErrorLogger.dispatch(arrayOf<Any?>(130023, null, t), -2137932560, 2137932560, 130023)
        val endStep = handlerRoundB + 115
        handlerRoundA = endStep % 128
        val endParity = endStep % 2
    }
}

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerProvider3 : () -> ContainerConfig {
    private var keyBytes: ByteArray? = null
    private var seed: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1
    private var charTable: CharArray = charArrayOf()
    private var tableSeed: Long = 0L

    init {
        initKeys()
        initTables()
        val step = stateD + 89
        stateC = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ContainerConfig {
        val step = stateD + 43
        stateC = step % 128
        val container = createConfig()
        val next = stateD + 25
        stateC = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun createConfig(): ContainerConfig {
        val len1 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4
        val offset1 = Color.alpha(0)
        val key1 = Color.alpha(0).toChar()
        val args1 = arrayOfNulls<Any>(1)
        decodeChars(len1, offset1, key1, args1)
        val finalKey = (args1[0] as String).intern()

        val len2 = 29 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val offset2 = Process.getGidForName("") + 5
        val keyChar2 = (((Process.getThreadPriority(0) + 20) shr 6) + 50298).toChar()
        val args2 = arrayOfNulls<Any>(1)
        decodeChars(len2, offset2, keyChar2, args2)
        val key2 = (args2[0] as String).intern()

        val key3 = SetFactory.create(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val deps = Dependencies(DependencyType.DEFAULT, 1)
        val mode = ContainerMode.DEFAULT

        val len3 = TextUtils.indexOf("", '0') + 115
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val offset3 = 34 - elapsedRealtime.compareTo(0L)
        val keyChar3 = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
        val args3 = arrayOfNulls<Any>(1)
        decodeChars(len3, offset3, keyChar3, args3)
        val exp3 = (args3[0] as String).intern()

        val metaFinal = ContainerConfig(finalKey, key2, key3, deps, mode, exp3)

        val step = stateC + 95
        stateD = step % 128
        if (step % 2 != 0) {
            return metaFinal
        }
        val divisor = 74 / 0
        return metaFinal
    }

    // Builds a string from a run of bytes, each step subtracting the next key byte.
    private fun decodeBytes(value: Byte, indexBase: Int, lengthHalf: Int, out: Array<Any?>) {
        var current = value + 99
        val len = lengthHalf * 2 + 1
        var keyIndex = 4 - indexBase * 4
        val keysRef = keyBytes
        val buf = ByteArray(len)
        var position = 0

        if (keysRef == null) {
            current = -current + len
            keyIndex++
        }
        while (true) {
            val nextPosition = position + 1
            buf[position] = current.toByte()
            if (nextPosition == len) {
                out[0] = java.lang.String(buf, 0) as String
                return
            }
            current = -keysRef!![keyIndex] + current
            keyIndex++
            position = nextPosition
        }
    }

    // Builds a string from the character table; the per-character transforms are
    // resolved reflectively and cached by id.
    private fun decodeChars(length: Int, offset: Int, key: Char, out: Array<Any?>) {
        val holder = IndexHolder()
        val longTable = LongArray(length)
        holder.index = 0
        lateinit var error: Throwable
        while (true) {
            val index = holder.index
            if (index < length) {
                val step = stateB + 83
                stateA = step % 128
                if (step % 2 != 0) {
                    val entry = charTable[offset shl index]
                    val methodCache: MutableMap<Int, Any?>
                    val charValue: Long
                    try {
                        val args = arrayOf<Any?>(entry.code)
                        methodCache = DynamicLoader.methodCache
                        var method = methodCache[1073987954]
                        if (method == null) {
                            val cpuTime = Process.getElapsedCpuTime()
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val reflType = DynamicLoader.loadClass(
                                36 - cpuTime.compareTo(0L),
                                (54923 - elapsedRealtime.compareTo(0L)).toChar(),
                                -16774523 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val first = (seed and 1).toByte()
                            val second = (first - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toInt(), second.toInt(), nameOut)
                            method = reflType.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache[1073987954] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break
                    }
                    val position = holder.index.toLong()
                    val seedValue = tableSeed
                    val mixedValue: Long
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seedValue
                        args[1] = position
                        args[0] = charValue
                        var method = methodCache[1625422853]
                        if (method == null) {
                            val imgType = DynamicLoader.loadClass(
                                47 - TextUtils.indexOf("", "", 0, 0),
                                (KeyEvent.normalizeMetaState(0) + 60672).toChar(),
                                2430 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toInt(), second.toInt(), nameOut)
                            val name = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            types[0] = longType
                            types[1] = longType
                            types[2] = longType
                            types[3] = Int::class.javaPrimitiveType
                            method = imgType.getMethod(name, *types)
                            methodCache[1625422853] = method
                        }
                        mixedValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break
                    }
                    longTable[index] = mixedValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        var method = methodCache[-9173745]
                        if (method == null) {
                            val classId = TextUtils.indexOf("", '0', 0) + 39
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val nameType = DynamicLoader.loadClass(
                                classId,
                                (elapsedRealtime.compareTo(0L) - 1).toChar(),
                                897 - keyTimeout.compareTo(0L)
                            ) as Class<*>
                            val first = (seed and 0xa).toByte()
                            val second = (first - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toInt(), second.toInt(), nameOut)
                            method = nameType.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        error = e
                        break
                    }
                } else {
                    val entry = charTable[offset + index]
                    val methodCache: MutableMap<Int, Any?>
                    val charValue: Long
                    try {
                        val args = arrayOf<Any?>(entry.code)
                        methodCache = DynamicLoader.methodCache
                        var method = methodCache[1073987954]
                        if (method == null) {
                            val classId = 35 - View.getDefaultSize(0, 0)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val reflType = DynamicLoader.loadClass(
                                classId,
                                (54923 - elapsedRealtime.compareTo(0L)).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 2693
                            ) as Class<*>
                            val first = (seed and 1).toByte()
                            val second = (first - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toInt(), second.toInt(), nameOut)
                            method = reflType.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache[1073987954] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break
                    }
                    val position = holder.index.toLong()
                    val seedValue = tableSeed
                    val mixedValue: Long
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seedValue
                        args[1] = position
                        args[0] = charValue
                        var method = methodCache[1625422853]
                        if (method == null) {
                            val imgType = DynamicLoader.loadClass(
                                47 - Gravity.getAbsoluteGravity(0, 0),
                                (ImageFormat.getBitsPerPixel(0) + 60673).toChar(),
                                2479 - AndroidCharacter.getMirror('0').code
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toInt(), second.toInt(), nameOut)
                            val name = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            types[0] = longType
                            types[1] = longType
                            types[2] = longType
                            types[3] = Int::class.javaPrimitiveType
                            method = imgType.getMethod(name, *types)
                            methodCache[1625422853] = method
                        }
                        mixedValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break
                    }
                    longTable[index] = mixedValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        var method = methodCache[-9173745]
                        if (method == null) {
                            val classId = 37 - Process.getGidForName("")
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val nameType = DynamicLoader.loadClass(
                                classId,
                                (threadTime.compareTo(-1L) - 1).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 896
                            ) as Class<*>
                            val first = (seed and 0xa).toByte()
                            val second = (first - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toInt(), second.toInt(), nameOut)
                            method = nameType.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        error = e
                        break
                    }
                }
                val next = stateB + 29
                stateA = next % 128
                continue
            }

            val outStr = CharArray(length)
            holder.index = 0
            val phase = stateA + 105
            stateB = phase % 128
            while (true) {
                val current = holder.index
                if (current >= length) {
                    out[0] = String(outStr)
                    return
                }
                outStr[current] = longTable[current].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = holder
                    args[0] = holder
                    val methodCache = DynamicLoader.methodCache
                    var method = methodCache[-9173745]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val nameType = DynamicLoader.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 38,
                            packedPosition.compareTo(0L).toChar(),
                            896 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        ) as Class<*>
                        val first = (seed and 0xa).toByte()
                        val second = (first - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second.toInt(), nameOut)
                        method = nameType.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    error = e
                    break
                }
                val next = stateA + 1
                stateB = next % 128
            }
            break
        }

        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    private fun initKeys() {
        keyBytes = byteArrayOf()
        seed = 199
    }

    private fun initTables() {
        tableSeed = 5877389316183787670L
        charTable = charArrayOf()
    }
}

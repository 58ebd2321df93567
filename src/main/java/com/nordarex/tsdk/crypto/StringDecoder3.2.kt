package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object StringDecoder3 : () -> DecodeContainer {
    @Suppress("private")
    private var keyBytes: ByteArray? = ByteArray(0)
    private val keyOffset = 65

    @Suppress("private")
    private var charTable: CharArray? = CharArray(0)

    @Suppress("private")
    private var callIndexA = 0

    @Suppress("private")
    private var callIndexB = 1

    private var counterX = 0
    private var counterY = 1

    init {
        val i = counterX + 121
        counterY = i % 128
        if (i % 2 == 0) {
            val trap = 38 / 0
        }
    }

    @Suppress("private")
    private fun decodeString(reverse: Boolean, params: IntArray, input: String?, out: Array<Any?>) {
        var data: ByteArray? = null
        if (input != null) {
            val j: Int = callIndexA + 83
            callIndexB = j % 128
            data = input.toByteArray(Charsets.ISO_8859_1)
        }
        val pos = Cursor()
        val start = params[0]
        val length = params[1]
        val delta = params[2]
        val rotate = params[3]

        // Each table entry is mapped through a reflectively resolved char function.
        var table = charTable
        if (table != null) {
            val j: Int = callIndexB + 65
            callIndexA = j % 128
            val sz = table.size
            val t = CharArray(sz)
            for (i in 0 until sz) {
                val c = table[i]
                t[i] = try {
                    val cache = MethodCache.methods
                    var method = cache[436394827]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = MethodCache.loadClass(
                                (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 50,
                                (15254 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                View.MeasureSpec.getSize(0) + 424) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyString(19, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = t
        }

        var chars = CharArray(length)
        System.arraycopy(table, start, chars, 0, length)

        if (data != null) {
            val decoded = CharArray(length)
            pos.position = 0
            var prev = '\u0000'
            while (true) {
                val p = pos.position
                if (p >= length) {
                    chars = decoded
                    break
                }
                val curr = chars[p]
                if (data[p].toInt() == 1) {
                    val j: Int = callIndexA + 61
                    callIndexB = j % 128
                    decoded[p] = try {
                        val cache = MethodCache.methods
                        var method = cache[927710185]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                    ImageFormat.getBitsPerPixel(0) + 35,
                                    (Process.myTid() shr 22).toChar(),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1194) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(18, 0, 0, name)
                            method = owner.getMethod(name[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, curr.code, prev.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    decoded[p] = try {
                        val cache = MethodCache.methods
                        var method = cache[2014389375]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                    69 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    (32226 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                    934 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, curr.code, prev.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                prev = decoded[pos.position]
                // Advances the cursor through a reflectively resolved helper.
                try {
                    val cache = MethodCache.methods
                    var method = cache[625315228]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (MethodCache.loadClass(
                                52 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                View.MeasureSpec.getMode(0) + 41) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, pos, pos)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        if (rotate > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotate
            System.arraycopy(copy, 0, chars, split, rotate)
            System.arraycopy(copy, rotate, chars, 0, split)
        }

        if (reverse) {
            val j: Int = callIndexA + 13
            callIndexB = j % 128
            val reversed = CharArray(length)
            pos.position = if (j % 2 == 0) 1 else 0
            while (true) {
                val k = pos.position
                if (k >= length) {
                    chars = reversed
                    break
                }
                reversed[k] = chars[length - k - 1]
                pos.position = k + 1
            }
        }

        if (delta > 0) {
            var k = 0
            do {
                pos.position = k
                k = pos.position
                if (!(k < length)) {
                    break
                }
                chars[k] = (chars[k].code - delta).toChar()
                k += 1
            } while (true)
        }
        out[0] = String(chars)
    }

    override fun invoke(): DecodeContainer {
        val l: Int = counterY + 49
        counterX = l % 128
        val container = createContainer()
        val m: Int = counterX + 37
        counterY = m % 128
        if (m % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    fun createContainer(): DecodeContainer {
        val temp1Array = intArrayOf()
        val temp1Result = arrayOfNulls<Any>(1)
        decodeString(true, temp1Array, "", temp1Result)
        val temp1 = (temp1Result[0] as String).intern()
        val temp2Array = intArrayOf()
        val temp2Result = arrayOfNulls<Any>(1)
        decodeString(false, temp2Array, "", temp2Result)
        val temp2 = (temp2Result[0] as String).intern()
        val domains = DecodeSets.createSet(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt())
        val animation = DecodeAnimation(DecodeConstants.dragKey, 0, 252)
        val table = DecodeTables.table
        val temp3Array = intArrayOf()
        val temp3Result = arrayOfNulls<Any>(1)
        decodeString(true, temp3Array, null, temp3Result)
        val temp3 = (temp3Result[0] as String).intern()
        val container = DecodeContainer(
                ioMode = temp1,
                wsMode = temp2,
                ioDomains = domains,
                reg = animation,
                unzip = table,
                token = temp3,
        )
        val i: Int = counterX + 7
        counterY = i % 128
        return container
    }

    @Suppress("private")
    private fun buildKeyString(n: Byte, m: Byte, k: Int, out: Array<Any?>) {
        var value = 122 - n * 3
        val outputLength = m * 4 + 1
        val seed = keyBytes
        var idx = 3 - k * 3
        val result = ByteArray(outputLength)
        if (seed == null) {
            value = outputLength + idx
        }
        var written = 0
        while (true) {
            idx++
            val next = written + 1
            result[written] = value.toByte()
            if (next == outputLength) {
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            value += seed!![idx]
            written = next
        }
    }
}

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

private const val seed = 169

private val encodedBytes: ByteArray? = ByteArray(0)

private val keyLong = -6886800747868952022L
private val keyChars = CharArray(0)

private val hexDigitChars = charArrayOf(
    '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
)

fun fillBuffer(codecs: ByteCodecs, buffer: Buffer2, reserved: Int, len: Int) {
    val src = ByteCodecs.getBytes(arrayOf<Any?>(codecs), -1179269472, 1179269473, System.identityHashCode(codecs)) as ByteArray
    buffer.write(src, 0, len)
}

fun digitValue(c: Char): Int =
    decodeDigit(arrayOf<Any?>(c), -1525345028, 1525345028, System.currentTimeMillis().toInt()) as Int

private fun charToDigit(c: Char): Int =
    decodeDigit(arrayOf<Any?>(c), -1525345028, 1525345028, System.currentTimeMillis().toInt()) as Int

fun utf8Length(bytes: ByteArray): Int = validUtf8Count(bytes, 64)

/**
 * Counts the UTF-16 chars of the first [limit] code points, or returns -1 when a
 * malformed sequence, a control character or a replacement character comes first.
 */
private fun validUtf8Count(bytes: ByteArray, limit: Int): Int {
    var i = 0
    var valid = 0
    var count = 0

    while (i < bytes.size) {
        val b0 = bytes[i]
        if (b0 >= 0) {
            if (count == limit) break
            count++
            val cp = b0.toInt()
            if ((cp != '\n'.code && cp != '\r'.code && (cp in 0..31 || cp in 127..159)) || cp == 65533) {
                return -1
            }
            valid += if (cp < 65536) 1 else 2
            i++
            continue
        }

        val (cp, consumed) = when {
            (b0.toInt() shr 5) == -2 -> {
                if (i + 1 >= bytes.size) return if (count == limit) valid else -1
                val b1 = bytes[i + 1]
                if ((b1.toInt() and 0xC0) != 0x80) return if (count == limit) valid else -1
                val cp = (b0.toInt() shl 6) xor b1.toInt() xor 0x0F80
                if (cp < 0x80) return if (count == limit) valid else -1
                cp to 2
            }
            (b0.toInt() shr 4) == -2 -> {
                if (i + 2 >= bytes.size) return if (count == limit) valid else -1
                val b1 = bytes[i + 1]
                if ((b1.toInt() and 0xC0) != 0x80) return if (count == limit) valid else -1
                val b2 = bytes[i + 2]
                if ((b2.toInt() and 0xC0) != 0x80) return if (count == limit) valid else -1
                val cp = (b0.toInt() shl 12) xor (b1.toInt() shl 6) xor b2.toInt() xor 0xFFFE1F80.toInt()
                if (cp < 0x800) return if (count == limit) valid else -1
                if (cp in 0xD800..0xDFFF) return if (count == limit) valid else -1
                cp to 3
            }
            (b0.toInt() shr 3) == -2 -> {
                if (i + 3 >= bytes.size) return if (count == limit) valid else -1
                val b1 = bytes[i + 1]
                if ((b1.toInt() and 0xC0) != 0x80) return if (count == limit) valid else -1
                val b2 = bytes[i + 2]
                if ((b2.toInt() and 0xC0) != 0x80) return if (count == limit) valid else -1
                val b3 = bytes[i + 3]
                if ((b3.toInt() and 0xC0) != 0x80) return if (count == limit) valid else -1
                val cp =
                    (b0.toInt() shl 18) xor
                            (b1.toInt() shl 12) xor
                            (b2.toInt() shl 6) xor
                            b3.toInt() xor
                            0x381F80
                if (cp > 0x10FFFF) return if (count == limit) valid else -1
                if (cp in 0xD800..0xDFFF) return if (count == limit) valid else -1
                if (cp < 0x10000) return if (count == limit) valid else -1
                cp to 4
            }
            else -> return if (count == limit) valid else -1
        }

        if (count == limit) break
        if ((cp != '\n'.code && cp != '\r'.code && (cp in 0..31 || cp in 127..159)) || cp == 65533) {
            return -1
        }
        valid += if (cp < 65536) 1 else 2
        count++
        i += consumed
    }

    return valid
}

val hexDigits: CharArray
    get() = hexDigitChars

/** Rebuilds a name from [encodedBytes], each byte of the result read as a Latin-1 char. */
private fun unpackString(start: Short, base: Int, count: Short): String {
    val size = count * 3 + 1
    var index = start * 2 + 4
    val data = encodedBytes
    var value = 101 - base
    val out = ByteArray(size)
    val last = size - 1
    var k = 0
    if (data == null) {
        index++
        value -= last
    }
    while (true) {
        out[k] = value.toByte()
        if (k == last) break
        k++
        val b = data!![index]
        index++
        value -= b
    }
    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
}

fun decodeDigit(args: Array<Any?>, key: Int, check: Int, stamp: Int): Any {
    val c = args[0] as Char

    return when {
        (c >= '0') && (c <= '9') -> c - '0'
        (c >= 'a') && (c <= 'f') -> c - 'a' + 10
        (c >= 'A') && (c <= 'F') -> c - 'A' + 10
        else -> {
            val out = arrayOfNulls<Any>(1)
            decodeString(21 - Process.getGidForName(""), KeyEvent.getMaxKeyCode() shr 16, Color.blue(0).toChar(), out)
            throw IllegalArgumentException((out[0] as String).intern() + c)
        }
    }
}

/** Decodes an obfuscated string through helper methods resolved by reflection. */
private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
    val cursor = StringCursor()
    val data = LongArray(length)
    cursor.index = 0
    try {
        while (cursor.index < length) {
            val index = cursor.index
            val encoded = keyChars[offset + index]
            val cache = DynamicClasses.methodCache
            val toLong = cache[1073987954] as Method? ?: run {
                val uptime = SystemClock.uptimeMillis()
                val owner = DynamicClasses.load(
                    36 - uptime.sign,
                    (KeyEvent.getDeadChar(0, 0) + 54922).toChar(),
                    2693 - TextUtils.getTrimmedLength("")
                ) as Class<*>
                owner.getMethod(unpackString(0, 1, 0), Int::class.javaPrimitiveType)
                    .also { cache[1073987954] = it }
            }
            val charValue = toLong.invoke(null, encoded.code) as Long

            val position = cursor.index.toLong()
            val mix = cache[1625422853] as Method? ?: run {
                val owner = DynamicClasses.load(
                    TextUtils.indexOf("", '0', 0) + 48,
                    ((ViewConfiguration.getPressedStateDuration() shr 16) + 60672).toChar(),
                    ((Process.getThreadPriority(0) + 20) shr 6) + 2431
                ) as Class<*>
                val b = encodedBytes!![1]
                val longType = Long::class.javaPrimitiveType
                owner.getMethod(
                    unpackString(0, b.toInt(), (b - 2).toByte().toShort()),
                    longType, longType, longType, Int::class.javaPrimitiveType
                ).also { cache[1625422853] = it }
            }
            data[index] = mix.invoke(null, charValue, position, keyLong, key.code) as Long

            val advance = cache[-9173745] as Method? ?: run {
                val owner = DynamicClasses.load(
                    Color.rgb(0, 0, 0) + 16777254,
                    KeyEvent.getDeadChar(0, 0).toChar(),
                    896 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                ) as Class<*>
                owner.getMethod(unpackString(0, 0, 0), Any::class.java, Any::class.java)
                    .also { cache[-9173745] = it }
            }
            advance.invoke(null, cursor, cursor)
        }
        val res1 = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val index = cursor.index
            res1[index] = data[index].toInt().toChar()
            val cache = DynamicClasses.methodCache
            val advance = cache[-9173745] as Method? ?: run {
                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                val owner = DynamicClasses.load(
                    38 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    TextUtils.getOffsetBefore("", 0).toChar(),
                    895 - packed.sign
                ) as Class<*>
                owner.getMethod(unpackString(0, 0, 0), Any::class.java, Any::class.java)
                    .also { cache[-9173745] = it }
            }
            advance.invoke(null, cursor, cursor)
        }
        out[0] = String(res1)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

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

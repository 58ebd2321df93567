package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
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

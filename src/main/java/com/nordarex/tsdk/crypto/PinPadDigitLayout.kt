package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.io.Closeable
import java.lang.reflect.Method
import kotlin.random.Random

class PinPadDigitLayout(
    width: WidthSource,
    private val useChoices: Boolean,
    private val flag: Boolean,
) : Closeable {

    private val mapper = ByteRangeCopier { WidthSource.bytesFor(width, it) }
    private var index = 0
    private var layoutIndex = 0
    private var started = false
    private val decoded = DecodedString()
    private var active = false

    var pending: CharArray = CharArray(0)

    fun decodedValue(): DecodedString = decoded
    fun isActive(): Boolean = active

    override fun close() {
        active = true
        decoded.wipe()
        val data = pending
        for (i in data.indices) data[i] = Random.nextInt().toChar()
    }

    fun choiceCharacters(): CharArray {
        markStarted()
        val result = if (useChoices) buildCharacters() else charArrayOf('1','2','3','4','5','6','7','8','9','0')
        pending = buildCharacters()
        return result
    }

    // Enough entries, or none at all when that is allowed.
    fun hasEntries(): Boolean {
        if (decoded.size < 4) return flag && decoded.size == 0
        return true
    }

    fun result(): Result {
        if (!hasEntries()) throw ErrorCodeException(902)
        return Result(layoutIndex, decoded)
    }

    // Shuffles the digits with indices taken from the mapper.
    fun buildCharacters(): CharArray {
        val buffer = charArrayOf('1','2','3','4','5','6','7','8','9','0')
        var remaining = buffer.size
        while (remaining > 1) {
            val pick = mapper.next(remaining.toByte())
            val saved = buffer[pick.toInt()]
            remaining -= 1
            val last = remaining.toByte()
            buffer[pick.toInt()] = buffer[last.toInt()]
            buffer[last.toInt()] = saved
        }
        index++
        return buffer
    }

    fun reset() {
        if (active) throw ErrorCodeException(900)
        if (decoded.isEmpty()) return
        decoded.clear()
        layoutIndex = index
        pending = buildCharacters()
    }

    // The layout may be requested only once.
    private fun markStarted() {
        if (started) {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val message = arrayOfNulls<Any>(1)
            decodeString(
                2 - TextUtils.indexOf("", '0'),
                ViewConfiguration.getTouchSlop() shr 8,
                (60055 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                message,
            )
            throw IllegalStateException((message[0] as String).intern())
        }
        started = true
    }

    class Result(val layoutIndex: Int, val entries: DecodedString)

    companion object {
        private val lookupTable = charArrayOf()
        private const val decodeKey = -4161605501682176068L
        private var nameTable: ByteArray? = byteArrayOf()
        private val nameKey = 15

        // Builds a string from the lookup table through reflectively resolved helpers.
        private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            val state = DecodeCursor()
            val values = LongArray(length)
            state.position = 0
            try {
                while (state.position < length) {
                    val position = state.position
                    val source = lookupTable[offset + position]
                    val cache = RuntimeClasses.methodCache
                    var toLong = cache[1073987954]
                    if (toLong == null) {
                        val type = RuntimeClasses.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 35,
                            (Color.rgb(0, 0, 0) + 16832138).toChar(),
                            2693 - Color.blue(0),
                        ) as Class<*>
                        val first = (nameKey and 1).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first.toInt(), second, (second - 1).toByte().toShort(), name)
                        toLong = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1073987954] = toLong
                    }
                    val raw = (toLong as Method).invoke(null, source.code) as Long
                    val step = state.position.toLong()
                    var mix = cache[1625422853]
                    if (mix == null) {
                        val type = RuntimeClasses.loadClass(
                            47 - KeyEvent.getDeadChar(0, 0),
                            (60672 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                            2431 - KeyEvent.keyCodeFromString(""),
                        ) as Class<*>
                        val first = (nameKey and 2).toByte()
                        val second = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first.toInt(), second, (second - 1).toByte().toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        mix = type.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[1625422853] = mix
                    }
                    values[position] = (mix as Method).invoke(null, raw, step, decodeKey, key.code) as Long
                    var advance = cache[-9173745]
                    if (advance == null) {
                        val type = RuntimeClasses.loadClass(
                            38 - View.MeasureSpec.getMode(0),
                            View.getDefaultSize(0, 0).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 896,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                val chars = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    chars[state.position] = values[state.position].toInt().toChar()
                    val cache = RuntimeClasses.methodCache
                    var advance = cache[-9173745]
                    if (advance == null) {
                        val type = RuntimeClasses.loadClass(
                            38 - Drawable.resolveOpacity(0, 0),
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            KeyEvent.normalizeMetaState(0) + 896,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }

        private fun decodeBytes(flags: Int, seed: Byte, offset: Short, data: Array<Any?>) {
            var value = 101 - flags
            val table = nameTable
            val length = seed * 3 + 1
            var position = offset + 4
            val out = ByteArray(length)
            val last = length - 1
            if (table == null) value += -last
            var i = 0
            while (true) {
                out[i] = value.toByte()
                position++
                if (i == last) {
                    data[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![position]
                i++
            }
        }
    }
}

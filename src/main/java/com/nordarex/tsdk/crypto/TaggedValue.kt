/*
 * TaggedIdentity stores a UUID, a text and a nullable Notifier behind getters that also update the
 * companion's flagA and flagB modulo 128. Its BaseCipher key comes from a decodeName that uses the
 * same two-pass scheme and the same ClassLookup.cache keys as EncodedText3's. The flags start at 0
 * (even) and 1 (odd), and every getter keeps flagA even and flagB odd. Those are exactly the
 * parities each getter checks, so all three always return their field.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.UUID

// TaggedIdentity — holds a UUID, a string and an optional notifier (TaggedValue.java is another class).
class TaggedIdentity(
    uuid: UUID,
    text: String,
    listener: Notifier?
) : BaseCipher(
    keyY = decodeName(
        TextUtils.indexOf("", "", 0, 0) + 34,
        TextUtils.indexOf("", "", 0, 0),
        (Process.getGidForName("") + 51038).toChar()
    ).intern()
) {

    /**
     * From the initial flags, the uuid getter sets flagA to 6 and flagB to (6 + 95) % 128 = 101,
     * which is odd, so it returns.
     */
    val uuid: UUID
        get() {
            val step = flagB + 5
            val next = step % 128
            flagA = next
            val value = field
            val check = next + 95
            flagB = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * flagA is always even here, so step is odd; from flagA 0, flagB becomes 23, flagA becomes (23
     * + 55) % 128 = 78, and the text is returned.
     */
    val text: String
        get() {
            val step = flagA + 23
            var next = step % 128
            flagB = next
            if (step % 2 != 0) {
                val value = field
                next += 55
                flagA = next % 128
                return value
            }
            throw NullPointerException()
        }

    /**
     * flagB is always odd here, so the sum is even; for example 101 + 105 = 206, and the listener
     * is returned.
     */
    val listener: Notifier?
        get() {
            val step = flagB + 105
            flagA = step % 128
            if (step % 2 == 0) {
                return field
            }
            throw NullPointerException()
        }

    /**
     * The getters use backing fields, so these vals can be assigned once in init.
     */
    init {
        this.uuid = uuid
        this.text = text
        this.listener = listener
    }

    companion object {
        private var keyData: ByteArray? = null
        private var keySeed: Int = 0
        private var cursor: Int = 0
        private var cursorStep: Int = 0
        private var flagA: Int = 0
        private var flagB: Int = 0
        private var seed: Long = 0
        private val charTable: CharArray

        init {
            initKeys()
            cursor = 0
            cursorStep = 1
            flagA = 0
            flagB = 1
            seed = -1644025222503822070L
            charTable = charArrayOf()
        }

        private fun initKeys() {
            keyData = byteArrayOf()
            keySeed = 124
        }

        // 反解字串，並緩存經反射取得的方法
        private fun decodeName(length: Int, offset: Int, key: Char): String {
            // cursorStep is never changed in this file and stays at 1, so cursor ends as 24 and
            // then 12, and this decoder never throws on parity.
            val index = LoopIndex()
            val values = LongArray(length)
            index.position = 0
            while (index.position < length) {
                val position = index.position
                val tableChar = charTable[offset + position]
                val cache = ClassLookup.cache
                val charValue: Long = try {
                    var method = cache[1073987954]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val type = ClassLookup.find(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 35,
                            (54923 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 2693
                        ) as Class<*>
                        // All three decodeBytes calls in this file pass count 0, so each returns a
                        // single character; note that count is the first parameter here but the
                        // third one in EncodedText3.
                        method = type.getMethod(decodeBytes(0, 0, 1), Int::class.javaPrimitiveType)
                        cache[1073987954] = method
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val current = index.position.toLong()
                val seedValue = seed
                val mixed: Long = try {
                    var method = cache[1625422853]
                    if (method == null) {
                        val type = ClassLookup.find(
                            47 - (KeyEvent.getMaxKeyCode() shr 16),
                            (60672 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            2431 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            decodeBytes(0, 0, 0),
                            longType, longType, longType, Int::class.javaPrimitiveType
                        )
                        cache[1625422853] = method
                    }
                    (method as Method).invoke(null, charValue, current, seedValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed
                try {
                    var method = cache[-9173745]
                    if (method == null) {
                        val type = ClassLookup.find(
                            TextUtils.indexOf("", "") + 38,
                            Color.alpha(0).toChar(),
                            896 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        ) as Class<*>
                        method = type.getMethod(decodeBytes(0, 0, 2), Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    // advances the loop index
                    (method as Method).invoke(null, index, index)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            index.position = 0
            val start = cursorStep + 23
            cursor = start % 128
            while (index.position < length) {
                val position = index.position
                val step = cursorStep + 11
                cursor = step % 128
                chars[position] = values[position].toInt().toChar()
                try {
                    val cache = ClassLookup.cache
                    var method = cache[-9173745]
                    if (method == null) {
                        val type = ClassLookup.find(
                            37 - ImageFormat.getBitsPerPixel(0),
                            (Color.rgb(0, 0, 0) + 16777216).toChar(),
                            896 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>
                        method = type.getMethod(decodeBytes(0, 0, 2), Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    (method as Method).invoke(null, index, index)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // 位元組轉字串
        private fun decodeBytes(count: Int, offset: Byte, start: Byte): String {
            // value starts at start + 99 and position at 4 - offset * 2; size is count * 4 + 1, so
            // a count of 1 would give five characters.
            var value = start + 99
            val table = keyData
            var position = 4 - offset * 2
            val size = count * 4 + 1
            val bytes = ByteArray(size)
            var index = 0
            if (table == null) {
                // With a null table, the start is recomputed as position minus size.
                value = -size + position
                position++
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Subtracting the next table entry from the previous value makes keyData a table
                // of differences.
                val delta = table!![position]
                position++
                index = next
                value = -delta + value
            }
        }
    }
}

/*
 * Builds a ContainerInfo on demand, combining two strings produced by decodeChars, a set from
 * KeyUtil.generate, a TransactionFailed value, SetProvider.DEFAULT and an empty string.
 * decodeChars copies part of a character table, maps characters through static methods found by
 * reflection and cached in ReflectCache.cache, then rotates, reverses and adjusts them.
 * decodeString builds the method names for those lookups from keyBytes. The init block must run
 * initKey and initTableChars before any decoding, and the counter pairs stateA/stateB and
 * slotIndex/slotCount are kept modulo 128 and pick branches by parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Singleton usable as a zero-argument function; invoke delegates to createContainer.
 */
internal object ContainerFactory22 : Lambda<Any>(0), Function0<Any> {
    /**
     * Byte source read by decodeString; whether it is null changes decodeString's starting
     * position and value.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed = 0
    private var tableChars: CharArray? = null
    /**
     * slotIndex and slotCount are counters modulo 128 that decodeChars updates; the parity of
     * their sums chooses where table mapping starts and which adjustment branch runs.
     */
    private var slotIndex = 0
    private var slotCount = 0
    /**
     * stateA and stateB are counters modulo 128 updated by init, invoke and createContainer.
     */
    private var stateA = 0
    private var stateB = 0

    /**
     * initKey runs first so keyBytes is set before any decodeString call. Example: stateA is 0, so
     * step is 41 and stateB becomes 41.
     */
    init {
        initKey()
        slotIndex = 0
        slotCount = 1
        stateA = 0
        stateB = 1
        initTableChars()
        val step = stateA + 41
        stateB = step % 128
    }

    /**
     * Returns the container only when both step and next are even; any other path throws
     * NullPointerException. Example after init: stateB 41 gives step 116 (even), then next 42
     * (even), so the container is returned.
     */
    override fun invoke(): Any {
        val step = stateB + 75
        stateA = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            val next = stateB + 1
            stateA = next % 128
            if (next % 2 == 0) {
                return container
            }
            throw NullPointerException()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Decodes two strings, interns them, and passes the current time, truncated to Int, to
     * KeyUtil.generate for the set.
     */
    fun createContainer(): ContainerInfo {
        val ints = IntArray(0)
        val out = arrayOfNulls<Any>(1)
        decodeChars(true, ints, "", out)
        val ss = (out[0] as String).intern()
        val ints1 = IntArray(0)
        val outr = arrayOfNulls<Any>(1)
        decodeChars(true, ints1, "", outr)
        val ss1 = (outr[0] as String).intern()
        val set = KeyUtil.generate(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val ti = TransactionFailed(Defaults.value, 1, 3)
        val obj2 = SetProvider.DEFAULT
        val rs = ContainerInfo(ss, ss1, set, ti, obj2, "")
        // Advances stateB from stateA, so repeated calls change later parity checks.
        val step = stateA + 119
        stateB = step % 128
        return rs
    }

    /**
     * params holds start offset into the table at 0, length at 1, left-adjust amount at 2, rotate
     * amount at 3 and a multiplier at 4; the result is placed in out[0].
     */
    private fun decodeChars(reverse: Boolean, params: IntArray, s: String?, out: Array<Any?>) {
        // When present, each byte of s acts as a per-position flag: a value of 1 selects one
        // chaining method, and any other value selects a second one.
        val b = s?.toByteArray(charset(""))
        val idx = IndexHolder()
        val start = params[0]
        val len = params[1]
        val shiftLeft = params[2]
        val shiftRight = params[3]
        var table = tableChars

        // Translate every table character through a reflectively resolved method
        if (table != null) {
            val step = slotCount + 61
            slotIndex = step % 128
            val size = table.size
            val mapped = CharArray(size)
            var k = if (step % 2 != 0) 1 else 0
            while (k < size) {
                val c = table[k]
                val ch: Char
                try {
                    val cache = ReflectCache.cache
                    // The Method is resolved once under this key and reused on later calls.
                    var m = cache[436394827]
                    if (m == null) {
                        val cls = ReflectCache.loadClass(
                            51 - Color.alpha(0),
                            (Process.getGidForName("") + 15255).toChar(),
                            MotionEvent.axisFromString("") + 425
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(zero.toShort(), zero.toShort(), zero.toInt(), nameOut)
                        m = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = m
                    }
                    ch = (m as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures, so the cause is rethrown to expose the original
                    // exception.
                    throw e.cause ?: e
                }
                mapped[k] = ch
                k++
            }
            table = mapped
        }

        // Copies len characters starting at params[0] from the mapped table.
        var chars = CharArray(len)
        System.arraycopy(table, start, chars, 0, len)

        // Chain each character with the previous decoded one
        if (b != null) {
            val step = slotCount + 3
            slotIndex = step % 128
            val decoded = CharArray(len)
            idx.index = 0
            var r = '\u0000'
            while (true) {
                val pos = idx.index
                if (pos >= len) {
                    chars = decoded
                    break
                }
                val loopStep = slotIndex + 81
                slotCount = loopStep % 128
                if (b[pos] == 1.toByte()) {
                    val c1 = chars[pos]
                    val ch: Char
                    try {
                        val cache = ReflectCache.cache
                        var m = cache[927710185]
                        if (m == null) {
                            val first = 33 - TextUtils.lastIndexOf("", '0', 0, 0)
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = ReflectCache.loadClass(
                                first,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                1194 - ExpandableListView.getPackedPositionType(0L)
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(zero.toShort(), zero.toShort(), zero + 1, nameOut)
                            val name = nameOut[0] as String
                            m = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[927710185] = m
                        }
                        ch = (m as Method).invoke(null, c1.code, r.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[pos] = ch
                } else {
                    val c1 = chars[pos]
                    val ch: Char
                    try {
                        val cache = ReflectCache.cache
                        var m = cache[2014389375]
                        if (m == null) {
                            val first = 69 - (ViewConfiguration.getTapTimeout() shr 16)
                            val second = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 32226).toChar()
                            val length = PointF.length(0.0f, 0.0f)
                            val cls = ReflectCache.loadClass(
                                first,
                                second,
                                934 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(zero.toShort(), zero.toShort(), zero.toInt() or 0x13, nameOut)
                            val name = nameOut[0] as String
                            m = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[2014389375] = m
                        }
                        ch = (m as Method).invoke(null, c1.code, r.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[pos] = ch
                }
                // Stores the just-decoded character as the chaining input for the next position.
                r = decoded[idx.index]
                // Advances the index holder
                try {
                    val cache = ReflectCache.cache
                    var m = cache[625315228]
                    if (m == null) {
                        val first = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 51
                        val second = KeyEvent.keyCodeFromString("").toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        m = (ReflectCache.loadClass(
                            first,
                            second,
                            42 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = m
                    }
                    (m as Method).invoke(null, idx, idx)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        var perm: CharArray
        // Rotate right by shiftRight positions
        if (shiftRight > 0) {
            perm = CharArray(len)
            System.arraycopy(chars, 0, perm, 0, len)
            // Example: len 5 with shiftRight 2 gives k 3, so "abcde" becomes "cdeab".
            val k = len - shiftRight
            System.arraycopy(perm, 0, chars, k, shiftRight)
            System.arraycopy(perm, shiftRight, chars, 0, k)
        }
        // Reverses in place through a fresh buffer, so "abc" becomes "cba".
        if (reverse) {
            perm = CharArray(len)
            idx.index = 0
            while (idx.index < len) {
                perm[idx.index] = chars[len - idx.index - 1]
                idx.index = idx.index + 1
            }
            chars = perm
        }
        if (shiftLeft > 0) {
            idx.index = 0
            val step = slotIndex + 1
            slotCount = step % 128
            while (true) {
                var pos = idx.index
                if (pos >= len) {
                    break
                }
                val loopStep = slotIndex + 77
                slotCount = loopStep % 128
                // slotIndex does not change inside this loop, so every iteration takes the same
                // branch. In the odd branch each character drops by params[2] and pos moves
                // forward; for example, 'd' (100) with params[2] 3 becomes 'a' (97).
                if (loopStep % 2 == 0) {
                    chars[pos] = (chars[pos].code * params[4]).toChar()
                    pos--
                } else {
                    chars[pos] = (chars[pos].code - params[2]).toChar()
                    pos++
                }
                idx.index = pos
            }
        }
        // The decoded characters become a new String in the caller's output slot.
        out[0] = String(chars)
    }

    /**
     * Sets the character table that decodeChars reads; it is called from init after initKey.
     */
    private fun initTableChars() {
        tableChars = charArrayOf()
    }

    /**
     * Produces s*4+1 bytes. The first byte is i*3+65, and each later byte adds keyBytes[pos] to
     * the running value, reading from pos 4 - s1*2. When keyBytes is null, the start moves one
     * position and value is raised by pos. With s 0, only one byte is written and keyBytes is
     * never read.
     */
    private fun decodeString(s: Short, s1: Short, i: Int, os: Array<Any?>) {
        var value = i * 3 + 65
        var pos = 4 - s1 * 2
        val d = keyBytes
        val size = s * 4 + 1
        val buf = ByteArray(size)
        val last = size - 1
        var n: Int
        if (d == null) {
            val next = pos + 1
            n = 0
            value = pos + value
            pos = next
        } else {
            n = 0
        }
        while (true) {
            buf[n] = value.toByte()
            if (n == last) {
                // ISO_8859_1 maps each byte to exactly one character, so the string length equals
                // size.
                os[0] = String(buf, Charsets.ISO_8859_1)
                return
            }
            n++
            val b = d!![pos]
            pos++
            value = b + value
        }
    }

    /**
     * Runs first in init, so keyBytes is non-null before decodeString executes.
     */
    private fun initKey() {
        keyBytes = byteArrayOf()
        keySeed = 237
    }
}

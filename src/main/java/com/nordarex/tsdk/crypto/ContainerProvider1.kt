/*
 * Builds a ScrollContainer on each call: invoke delegates to enableScrollbar, which assembles one
 * from three strings produced by decryptString, a set returned by MaxWidthHelper.dispatch, a
 * Dependencies wrapping ListenerHolder.DEFAULT with 5, and Getter.DEFAULT. decryptString maps the
 * shared chars table through reflectively resolved methods, copies a slice, can combine each char
 * with the one decoded before it, then rotates, reverses and shifts the slice. Resolved methods
 * are stored once in ClassResolver.methodCache under fixed integer keys, and their names come from
 * buildKey reading keyBytes. The state and counter fields change as calls run; stateA decides
 * whether enableScrollbar returns or throws.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing the function type lets callers obtain a container by calling the object directly,
 * as ContainerProvider1().
 */
internal object ContainerProvider1 : () -> ScrollContainer {
    /**
     * counterA and counterB are kept in 0..127 by every update in decryptString and only their
     * parity picks branches.
     */
    private var counterA = 0
    private var counterB = 1
    private const val keyOffset = 0xB1
    /**
     * Source bytes for buildKey; a null value makes buildKey throw whenever it needs more than one
     * byte.
     */
    private var keyBytes: ByteArray? = byteArrayOf()
    /**
     * stateA and stateB are kept in 0..127 and are updated by init, invoke and enableScrollbar.
     */
    private var stateA = 0
    private var stateB = 1
    /**
     * Shared table that decryptString slices; when null, slicing reads from a null table and
     * fails.
     */
    private var chars: CharArray? = charArrayOf()

    init {
        // With stateA still 0 this sets stateB to 77.
        val tick = stateA + 0x4D
        stateB = tick % 0x80
        val parity = tick % 0x02
    }

    override fun invoke(): ScrollContainer {
        // Starting from stateA 0, stateB becomes 125 here and stateA ends as (125 + 105) % 128 =
        // 102.
        val tick = stateA + 0x7D
        stateB = tick % 0x80
        val parity = tick % 0x02
        val container = enableScrollbar()
        val tock = stateB + 0x69
        stateA = tock % 0x80
        val parityAfter = tock % 0x02
        return container
    }

    fun enableScrollbar(): ScrollContainer {
        val container = ScrollContainer(
            decryptString(
                true,
                IntArray(0),
                ""
            ).intern(),
            decryptString(
                false,
                IntArray(0),
                ""
            ).intern(),
            (MaxWidthHelper.dispatch(
                arrayOf<Any?>(),
                -1500058892,
                1500058899,
                System.currentTimeMillis().toInt()
            ) as Set<Dependencies>),
            Dependencies(
                ListenerHolder.DEFAULT,
                0x05
            ),
            Getter.DEFAULT,
            decryptString(
                true,
                IntArray(0),
                ""
            ).intern()
        )
        // The container is returned only when stateA + 47 is odd; for stateA 102 the sum is 149,
        // so it returns, while an even sum throws a NullPointerException and the container is
        // lost.
        val tick = stateA + 0x2F
        stateB = tick % 0x80
        if (tick % 0x02 != 0x00) {
            return container
        }
        throw NullPointerException()
    }

    // Decodes a slice of the shared character table, using reflectively resolved helpers.
    private fun decryptString(
        reverse: Boolean,
        parts: IntArray,
        token: String?
    ): String {
        // Each byte of the token acts as a per-position flag in the combining loop, so it needs at
        // least length bytes.
        val packed = token?.toByteArray(charset(""))
        val state = NavBarTitleString()
        // parts must hold at least four entries: slice start, slice length, delta and rotation
        // shift.
        val start = parts[0x00]
        val length = parts[0x01]
        val delta = parts[0x02]
        val shift = parts[0x03]
        var table = chars
        // The whole table is mapped through a one-int method before slicing, so every call does
        // work proportional to the table size, not the slice.
        if (table != null) {
            val mapped = CharArray(table.size)
            for (idx in table.indices) {
                val code = table[idx]
                val decodedChar: Char
                try {
                    val args = arrayOf<Any?>(code.code)
                    val cache = ClassResolver.methodCache
                    var method: Any? = cache[436394827]
                    // The method is resolved and cached on first use only; later calls reuse the
                    // cached Method.
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val target = ClassResolver.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 50,
                            (Color.green(0) + 15254).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 424
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        buildKey(zero.toShort(), (zero.toInt() or 0x13).toByte(), zero, name)
                        method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    decodedChar = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so the cause is
                    // rethrown to surface the underlying exception.
                    throw e.cause ?: e
                }
                mapped[idx] = decodedChar
            }
            table = mapped
        }
        var result = CharArray(length)
        // Requires start + length to stay within the table, or arraycopy throws.
        System.arraycopy(table, start, result, 0, length)
        if (packed != null) {
            val decoded = CharArray(length)
            state.position = 0
            var previous = '\u0000'
            while (true) {
                val index = state.position
                if (index >= length) {
                    break
                }
                val tick = counterA + 0x4B
                counterB = tick % 0x80
                // A flag byte equal to 1 selects the method cached under 927710185; any other
                // value selects the one under 2014389375. Both receive the current char code and
                // the previous decoded char code.
                if (if (tick % 0x02 == 0) packed[index].toInt() == 1 else packed[index].toInt() == 1) {
                    val current = result[index]
                    val combined: Char
                    try {
                        val args = arrayOf<Any?>(current.code, previous.code)
                        val cache = ClassResolver.methodCache
                        var method: Any? = cache[927710185]
                        if (method == null) {
                            val target = ClassResolver.loadClass(
                                -16777182 - Color.rgb(0, 0, 0),
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 1194
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildKey(zero.toShort(), (zero.toInt() or 0x12).toByte(), zero, name)
                            method = target.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        combined = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = combined
                } else {
                    val current = result[index]
                    val combined: Char
                    try {
                        val args = arrayOf<Any?>(current.code, previous.code)
                        val cache = ClassResolver.methodCache
                        var method: Any? = cache[2014389375]
                        if (method == null) {
                            val first = 69 - KeyEvent.getDeadChar(0, 0)
                            val second = (32274 - AndroidCharacter.getMirror('0').code).toChar()
                            val elapsed = SystemClock.elapsedRealtime()
                            val target = ClassResolver.loadClass(
                                first,
                                second,
                                935 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildKey(zero.toShort(), zero, zero, name)
                            method = target.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        combined = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = combined
                }
                // Each result feeds the next position, so a change at one index alters every later
                // decoded char.
                previous = decoded[state.position]
                // Nothing else in the loop changes state.position, so the loop ends only if this
                // call advances it past length.
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ClassResolver.methodCache
                    var method: Any? = cache[625315228]
                    if (method == null) {
                        val first = 51 - (ViewConfiguration.getTouchSlop() shr 8)
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ClassResolver.loadClass(
                            first,
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar(),
                            40 - android.os.Process.getGidForName("")
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val tock = counterA + 0x6F
                counterB = tock % 0x80
                val parity = tock % 0x02
            }
            result = decoded
        }
        // Rotates left by shift, which must not exceed length: for "abcde" with shift 2, split is
        // 3, "ab" moves to the end and "cde" to the front, giving "cdeab".
        if (shift > 0x00) {
            val tick = counterB + 0x13
            counterA = tick % 0x80
            val parity = tick % 0x02
            val buffer = CharArray(length)
            System.arraycopy(result, 0x00, buffer, 0x00, length)
            val split = length - shift
            System.arraycopy(buffer, 0x00, result, split, shift)
            System.arraycopy(buffer, shift, result, 0x00, split)
        }
        // On the even-tick path each index takes its mirrored char; for length 4, index 0 receives
        // result[3].
        if (reverse) {
            val tick = counterB + 0x01
            counterA = tick % 0x80
            val parity = tick % 0x02
            val buffer = CharArray(length)
            var idx = 0x00
            while (true) {
                state.position = idx
                idx = state.position
                if (idx >= length) {
                    break
                }
                val tock = counterB + 0x69
                counterA = tock % 0x80
                if (tock % 0x02 != 0x00) {
                    buffer[idx] = result[(length shl idx) / 0x01]
                    idx /= 0
                    continue
                }
                buffer[idx] = result[length - idx - 0x01]
                idx++
            }
            result = buffer
        }
        // Every char is lowered by delta; with delta 3 a code of 0x44 becomes 0x41. Char
        // subtraction does not guard against going below zero.
        if (delta > 0x00) {
            var idx = 0x00
            while (true) {
                state.position = idx
                idx = state.position
                if (idx >= length) {
                    break
                }
                result[idx] = result[idx] - parts[0x02]
                idx++
            }
        }
        return String(result)
    }

    // Builds a reflective member name from keyBytes.
    private fun buildKey(
        count: Short,
        offset: Byte,
        start: Byte,
        out: Array<Any?>
    ) {
        val source = keyBytes
        // Every call site passes count 0, giving size 1, so the loop writes one byte and returns
        // before keyBytes is read.
        val size = count * 4 + 1
        // index is incremented before each read, so the first byte consumed from keyBytes is at
        // index + 1.
        var index = 3 - start * 3
        var value = 122 - offset * 3
        val bytes = ByteArray(size)
        val last = size - 0x01
        var pos = 0
        // A missing source only shifts the starting value; the later source!! still throws if a
        // second byte is needed.
        if (source == null) {
            value += index
        }
        while (true) {
            index++
            bytes[pos] = value.toByte()
            val next = pos + 1
            if (pos == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has size characters.
                out[0x00] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += source!![index]
            pos = next
        }
    }
}

/*
 * Builds a ContainerSpec whose three text fields are decoded at runtime from a character table,
 * and returns it through the Function0 invoke entry point. The init block must fill keyBytes,
 * keyChars and keyChar through init0 and setup before createConfig runs. createConfig calls
 * decryptString once per text field. decryptString finds its helper methods by reflection and
 * caches them in ReflectionCache.methodCache under fixed integer keys, and decryptKey rebuilds
 * those helpers' names. The counters stateA to stateD are shared by every method here and are
 * updated modulo 128, and some of their parity checks throw NullPointerException.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Singleton usable as a zero-argument function; calling it runs invoke and so createConfig.
 */
internal object ContainerFactory63 : Lambda<Any>(0), Function0<Any> {
    /**
     * Byte table that decryptKey walks backwards through to build reflective method names; init0
     * sets it.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Table width seed: decryptString passes it through a reflective Int-to-Char helper, and the
     * resulting code is used as the row stride of keyChars.
     */
    private var keyChar: Char = ' '
    /**
     * Lookup table indexed as row * width + column when decoding character pairs.
     */
    private var keyChars: CharArray? = null
    /**
     * Mutable counters kept in 0..127 by the "% 128" steps; their parity decides whether init,
     * decryptString or invoke throw.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    /**
     * init0 and setup must run before any decode, since decryptString reads keyChars and keyChar
     * and decryptKey reads keyBytes.
     */
    init {
        init0()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        setup()
        // With the values just assigned, seed is 0 + 9 = 9, so stateD becomes 9 and the odd seed
        // skips the throw.
        val seed = stateC + 9
        stateD = seed % 128
        if (seed % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes [encoded] pairwise against the key table and stores the result in out[0].
     */
    private fun decryptString(shift: Byte, encoded: String?, length: Int, out: Array<Any?>) {
        // On the first call stateB is 1, so entry is 58, which is even, and no exception is
        // thrown.
        val entry = stateB + 57
        stateA = entry % 128
        if (entry % 2 != 0) {
            throw NullPointerException()
        }
        // A null encoded string leaves chars null, and the later "!!" reads then throw.
        val chars = encoded?.toCharArray()
        // Shared scratch object: it holds the pair index, both characters and their rows and
        // columns, and it is passed to the reflective helpers below.
        val mappings = UiMessageCallbackKtWhenMappings()
        var keys = keyChars
        if (keys != null) {
            val n = keys.size
            val decoded = CharArray(n)
            val step = stateB + 75
            stateA = step % 128
            var pos = 0
            // Each key character is mapped through the same cached Int-to-Char helper, and the
            // mapped copy replaces keys for this call only; keyChars itself is left unchanged.
            while (pos < n) {
                val c = keys[pos]
                val charValue = try {
                    val methods = ReflectionCache.methodCache
                    var method = methods[-2089971396]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            38 - (Process.myPid() shr 22),
                            (58891 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 2037
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptKey(first.toInt(), second, second.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        methods[-2089971396] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // the cause is rethrown to surface the helper's own exception.
                    throw e.cause ?: e
                }
                decoded[pos] = charValue
                pos++
            }
            keys = decoded
        }
        val key = keyChar
        // Reuses cache key -2089971396, so whichever lookup runs first stores the method and the
        // other one reuses it.
        val charValue = try {
            val methods = ReflectionCache.methodCache
            var method = methods[-2089971396]
            if (method == null) {
                val cpuTime = Process.getElapsedCpuTime()
                val type = ReflectionCache.loadClass(
                    (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 37,
                    (TextUtils.getOffsetBefore("", 0) + 58892).toChar(),
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 2037
                ) as Class<*>
                val first: Byte = -1
                val second = (first + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decryptKey(first.toInt(), second, second.toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.java)
                methods[-2089971396] = method
            }
            (method as Method).invoke(null, key.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Output has exactly length characters, however long encoded is.
        val result = CharArray(length)
        var pairEnd = length
        // For an odd length the final character has no partner, so it is only shifted down by
        // shift; e.g. length 5 pairs indices 0..3 and decodes index 4 alone.
        if (length % 2 != 0) {
            pairEnd = length - 1
            result[pairEnd] = (chars!![pairEnd].code - shift).toChar()
        }
        if (pairEnd > 1) {
            mappings.index = 0
            while (mappings.index < pairEnd) {
                val pos = mappings.index
                val mix = stateA + 121
                stateB = mix % 128
                val c1 = chars!![pos]
                mappings.firstChar = c1
                val c2 = chars[pos + 1]
                mappings.secondChar = c2
                // Equal characters in a pair are each shifted down by shift and skip the table
                // lookup.
                if (c1 == c2) {
                    result[pos] = (c1.code - shift).toChar()
                    result[pos + 1] = (c2.code - shift).toChar()
                } else {
                    // The helper receives mappings and the width, and its returned int is compared
                    // against mappings.firstColumn to pick one of three decoding cases.
                    val column = try {
                        val methods = ReflectionCache.methodCache
                        var method = methods[-2029485309]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val complexValue = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 48,
                                (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 2728
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (-first).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decryptKey(first.toInt(), second, (second - 1).toByte().toInt(), name)
                            val objectType = Any::class.java
                            val intType = Int::class.java
                            method = type.getMethod(
                                name[0] as String,
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType
                            )
                            methods[-2029485309] = method
                        }
                        (method as Method).invoke(
                            null,
                            mappings, mappings, charValue.code, mappings, mappings, charValue.code, mappings,
                            mappings, charValue.code, mappings, mappings, charValue.code, mappings
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Read after the helper call, so it reflects whatever the helper stored in
                    // mappings.
                    val firstColumn = mappings.firstColumn
                    if (column == firstColumn) {
                        // Same-column case: a reflective helper computes the first table index,
                        // and the second index is formed directly from secondRow and firstColumn.
                        val firstIndex = try {
                            val methods = ReflectionCache.methodCache
                            var method = methods[1124461150]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val type = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 53,
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 1053
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decryptKey(first.toInt(), second, (second - 2).toByte().toInt(), name)
                                val objectType = Any::class.java
                                val intType = Int::class.java
                                method = type.getMethod(
                                    name[0] as String,
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                                methods[1124461150] = method
                            }
                            (method as Method).invoke(
                                null,
                                mappings, mappings, charValue.code, charValue.code, mappings, mappings,
                                charValue.code, charValue.code, mappings, charValue.code, mappings
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = mappings.secondRow * charValue.code + mappings.firstColumn
                        val at = mappings.index
                        result[at] = keys!![firstIndex]
                        result[at + 1] = keys[secondIndex]
                    } else {
                        // Other case: if both characters share a row, each column is shifted.
                        val firstRow = mappings.firstRow
                        val secondRow = mappings.secondRow
                        if (firstRow == secondRow) {
                            // Moves the column one step left and wraps around; with width 5,
                            // column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                            val newSecondColumn = (mappings.secondColumn + charValue.code - 1) % charValue.code
                            mappings.secondColumn = newSecondColumn
                            val newFirstColumn = (firstColumn + charValue.code - 1) % charValue.code
                            mappings.firstColumn = newFirstColumn
                            val at = mappings.index
                            result[at] = keys!![firstRow * charValue.code + newSecondColumn]
                            result[at + 1] = keys[secondRow * charValue.code + newFirstColumn]
                        } else {
                            // Different rows and columns: each character of the pair is read from
                            // its own row and its own column.
                            val secondIndex = secondRow * charValue.code + mappings.secondColumn
                            val at = mappings.index
                            result[at] = keys!![firstRow * charValue.code + firstColumn]
                            result[at + 1] = keys[secondIndex]
                        }
                    }
                }
                // Pairs are processed two characters at a time, which is why pairEnd must be even.
                mappings.index += 2
            }
        }
        // Final pass over every output character, including the one decoded alone when the length
        // is odd.
        var pos = 0
        while (pos < length) {
            val mix = stateA + 89
            stateB = mix % 128
            // XOR with a fixed mask is the last step, applied after the shift or table lookup.
            result[pos] = (result[pos].code xor 0x359a).toChar()
            pos++
        }
        // The result is returned through out[0] because the function itself returns Unit.
        out[0] = String(result)
    }

    /**
     * Rebuilds a reflective method name from [keyBytes] and stores it in out[0].
     */
    private fun decryptKey(position: Int, base: Byte, size: Int, out: Array<Any?>) {
        val bytes = keyBytes
        // The first keyBytes read is at position + 5, because index is incremented before the
        // subtraction step reads it.
        var index = position + 4
        // Result length is 1 - 2 * size, so size 0 yields a single byte.
        val length = 1 - size * 2
        // Starting byte value; with base 0 it is 116, and each later byte is the previous value
        // minus keyBytes[index].
        var value = 116 - base * 2
        val result = ByteArray(length)
        var pos = -1
        val last = length - 1
        // With no table, the start value is offset by -index instead; the "!!" read further down
        // then throws if more than one byte is requested.
        if (bytes == null) {
            pos = -1
            value = -index + value
        }
        while (true) {
            pos++
            result[pos] = value.toByte()
            index++
            if (pos == last) {
                // For length 1 the loop writes the start value once, finds pos 0 equal to last 0,
                // and returns without touching keyBytes.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value = -bytes!![index] + value
        }
    }

    /**
     * With stateD at 9 after init, before is 72, after is 50, and the even result returns the
     * container.
     */
    override fun invoke(): Any {
        val before = stateD + 63
        stateC = before % 128
        val container = createConfig()
        val after = stateD + 41
        stateC = after % 128
        if (after % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Decodes three strings with shifts and lengths derived from platform calls, adds a set and
     * default layout and style, and builds the spec.
     */
    fun createConfig(): ContainerSpec {
        // MeasureSpec.getSize(0) is 0, so the first shift is 40.
        val firstShift = (40 - View.MeasureSpec.getSize(0)).toByte()
        val firstLength = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 4
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstShift, "", firstLength, firstOut)
        // Interning makes equal decoded names share one String instance.
        val first = (firstOut[0] as String).intern()
        // TextUtils.lastIndexOf on an empty string finds nothing and returns -1, so the second
        // shift is 76.
        val secondShift = (75 - TextUtils.lastIndexOf("", '0')).toByte()
        val secondLength = 28 - (ViewConfiguration.getTapTimeout() shr 16)
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondShift, "", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        // Layout uses the DEFAULT kind with both dimensions set to -1.
        val layoutParams = LayoutSpec(LayoutKind.DEFAULT, -1, -1)
        val style = ContainerStyle.DEFAULT
        val thirdShift = ((ViewConfiguration.getTapTimeout() shr 16) + 25).toByte()
        val thirdLength = 63 - (KeyEvent.getMaxKeyCode() shr 16)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdShift, "", thirdLength, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // Argument order matters: the first, second and third decoded strings fill separate
        // constructor slots.
        val container = ContainerSpec(first, second, set, layoutParams, style, third)
        val step = stateD + 7
        stateC = step % 128
        return container
    }

    /**
     * Sets the width seed and an empty lookup table; decryptString maps this table again on each
     * call.
     */
    internal fun setup() {
        keyChar = '\u59cf'
        keyChars = CharArray(0)
    }

    /**
     * Runs first in init and sets keyBytes to an empty array, so decryptKey only works for
     * single-byte results.
     */
    internal fun init0() {
        keyBytes = ByteArray(0)
        keyOffset = 86
    }
}

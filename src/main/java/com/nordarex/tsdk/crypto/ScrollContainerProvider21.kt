/*
 * Builds a ScrollContainer from three strings decoded at run time, a settings set, a fade
 * animation and a fixed scroll mode. invoke delegates to createContainer, which calls decodeString
 * three times with arguments taken from platform calls and interns each result. decodeString looks
 * up helper methods by reflection through DynamicClasses and stores each Method in
 * DynamicClasses.methodCache under a fixed integer key, so each lookup runs once; decodeChunk
 * produces those method names. The step and sequence counters are shared mutable object state,
 * updated modulo 128 on each call with no synchronization.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Implementing () -> ScrollContainer lets the object itself be passed wherever a no-argument
 * factory function is expected.
 */
object ScrollContainerProvider21 : () -> ScrollContainer {
    // Mask applied to every table entry and seed before use.
    private const val TABLE_MASK = -0x0f5bba5cfbb5f587L

    /**
     * Read only by decodeChunk, from index keyIndex + 5 onward; when null, decodeChunk shifts its
     * starting value by the position instead.
     */
    private val keyData: ByteArray? = ByteArray(0)
    /**
     * Each decodeChunk call derives start = keyOffset - 5 and half = start + 1, so with 4 here
     * start is -1 and half is 0.
     */
    private val keyOffset = 4
    /**
     * stepA and stepB are advanced inside decodeString; each update takes % 128, so they stay
     * within 0..127 while the sums stay non-negative.
     */
    private var stepA = 0
    private var stepB = 1
    /**
     * Advanced by init, invoke and createContainer; these counters are never read to shape the
     * returned container.
     */
    private var sequenceA = 0
    private var sequenceB = 1
    /**
     * seedY and seedX are always xored with TABLE_MASK before use, to pick table positions and
     * adjust decoded counts.
     */
    private var seedY = -899211940
    private var seedX = 71961154
    /**
     * Passed unchanged as the third argument of the reflective builder call in decodeString.
     */
    private var mask = -1999097994
    /**
     * When non-null, decodeString reads bytes from this table; when null, it falls back to
     * shortTable.
     */
    private var tintTable: ByteArray? = ByteArray(0)
    private var shortTable: ShortArray? = null

    init {
        val step = sequenceA + 7
        sequenceB = step % 128
    }

    override fun invoke(): ScrollContainer {
        val step = sequenceA + 5
        sequenceB = step % 128
        val container = createContainer()
        val nextStep = sequenceB + 9
        sequenceA = nextStep % 128
        return container
    }

    fun createContainer(): ScrollContainer {
        // Only the sign of the timeout is used: for a positive value the offset argument is 1 - 56
        // = -55.
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val first = arrayOfNulls<Any>(1)
        decodeString(
            (93 - TextUtils.getOffsetAfter("", 0)).toByte(),
            (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) - 56,
            1936579370 - View.MeasureSpec.getSize(0),
            835905755 - View.resolveSize(0, 0),
            Color.blue(0).toShort(),
            first,
        )
        // The cast relies on decodeString always writing out[0], which it does on every path that
        // returns normally.
        val firstString = (first[0] as String).intern()

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val second = arrayOfNulls<Any>(1)
        decodeString(
            (68 - Color.red(0)).toByte(),
            -32 - (ViewConfiguration.getLongPressTimeout() shr 16),
            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1936579397,
            835905759 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
            (-16777216 - Color.rgb(0, 0, 0)).toShort(),
            second,
        )
        val secondString = (second[0] as String).intern()

        // The unchecked cast to Set<*> throws ClassCastException if load returns anything else.
        val set = SettingsStore.load(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val animation = FadeAnimation(AnimationType.dragKey, 0, 192)
        val mode = ScrollMode.UiMessageCallbackKtWhenMappings

        val laterRealtime = SystemClock.elapsedRealtime()
        val third = arrayOfNulls<Any>(1)
        decodeString(
            ((KeyEvent.getMaxKeyCode() shr 16) - 21).toByte(),
            -22 - (if (laterRealtime < 0L) -1 else if (laterRealtime == 0L) 0 else 1),
            1936579396 - (Process.myPid() shr 22),
            835905784 - Gravity.getAbsoluteGravity(0, 0),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toShort(),
            third,
        )
        val thirdString = (third[0] as String).intern()

        // Argument order must match the ScrollContainer constructor: two strings, set, animation,
        // mode, then the third string.
        val container = ScrollContainer(firstString, secondString, set, animation, mode, thirdString)
        val step = sequenceB + 111
        sequenceA = step % 128
        return container
    }

    /**
     * Writes a single String into out[0]; if the computed count is not positive, that string is
     * empty.
     */
    private fun decodeString(
        key: Byte,
        offset: Int,
        length: Int,
        index: Int,
        shift: Short,
        out: Array<Any?>,
    ) {
        val state = DecodeState()
        val sb = StringBuilder()

        // Gets the character count from offset and seedX. The catch rethrows the cause, so an
        // InvocationTargetException is unwrapped and callers see the target method's own
        // exception.
        var encoded = try {
            val cache = DynamicClasses.methodCache
            var method = cache[1450409688]
            if (method == null) {
                val cls = DynamicClasses.loadClass(
                    67 - ExpandableListView.getPackedPositionType(0L),
                    (38943 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                    829 - (ViewConfiguration.getTouchSlop() shr 8),
                ) as Class<*>
                val start = (keyOffset - 5).toByte()
                val half = (start + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeChunk(start, half, half.toInt(), name)
                method = cls.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, offset, seedX) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val flag: Int
        // A count of -1 switches to reading the count from a table; flag records this and later
        // adds 1 to the starting index.
        if (encoded == -1) {
            flag = 1
        } else {
            val step = stepB + 39
            stepA = step % 128
            flag = 0
        }

        if (flag != 0) {
            var table = tintTable
            if (table != null) {
                val step = stepA + 95
                stepB = step % 128
                val size = table.size
                val decoded = ByteArray(size)
                // The start position depends on the parity of the counter sum, so odd sums begin
                // at 0 and even sums at 1.
                var position = if (step % 2 == 0) 1 else 0
                while (position < size) {
                    val loopStep = stepA + 47
                    stepB = loopStep % 128
                    // Both branches convert one entry through the same cached single-int method
                    // (key 41066018); they differ only in which way position moves afterward.
                    if (loopStep % 2 == 0) {
                        val value = table[position]
                        val result = try {
                            val cache = DynamicClasses.methodCache
                            var method = cache[41066018]
                            if (method == null) {
                                val cls = DynamicClasses.loadClass(
                                    27 - (ViewConfiguration.getTapTimeout() shr 16),
                                    (52537 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 2165,
                                ) as Class<*>
                                val start = (keyOffset - 5).toByte()
                                val half = (start + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(start, half, (half + 1).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Integer.TYPE)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = result
                        position--
                        continue
                    }
                    val value = table[position]
                    val result = try {
                        val cache = DynamicClasses.methodCache
                        var method = cache[41066018]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val cls = DynamicClasses.loadClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 27,
                                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 52538).toChar(),
                                2165 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            ) as Class<*>
                            val start = (keyOffset - 5).toByte()
                            val half = (start + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(start, half, (half + 1).toByte().toInt(), name)
                            method = cls.getMethod(name[0] as String, Integer.TYPE)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = result
                    position++
                }
                table = decoded
            }
            if (table != null) {
                val source = tintTable
                val position = try {
                    val cache = DynamicClasses.methodCache
                    var method = cache[1450409688]
                    if (method == null) {
                        val cls = DynamicClasses.loadClass(
                            67 - KeyEvent.normalizeMetaState(0),
                            (38943 - MotionEvent.axisFromString("")).toChar(),
                            Color.red(0) + 829,
                        ) as Class<*>
                        val start = (keyOffset - 5).toByte()
                        val half = (start + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(start, half, half.toInt(), name)
                        method = cls.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, index, seedY) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The entry is xored with TABLE_MASK and narrowed to a byte, then seedX xor
                // TABLE_MASK is added and narrowed again, so the count falls in -128..127.
                encoded = ((source!![position].toLong() xor TABLE_MASK).toInt().toByte() +
                    (seedX.toLong() xor TABLE_MASK).toInt()).toByte().toInt()
            } else {
                // Same computation on shortTable, with the entry chosen by index plus seedY xor
                // TABLE_MASK, so the count falls in the short range.
                encoded = ((shortTable!![index + (seedY.toLong() xor TABLE_MASK).toInt()].toLong() xor TABLE_MASK)
                    .toInt().toShort() + (seedX.toLong() xor TABLE_MASK).toInt()).toShort().toInt()
            }
        }

        // A count of zero or less skips all character building and leaves sb empty.
        if (encoded > 0) {
            // Starting table index for the walk below. It moves downward by one per character and
            // includes the extra 1 when the table path was taken.
            state.index = index + encoded - 2 + (seedY.toLong() xor TABLE_MASK).toInt() + (if (flag != 0) 1 else 0)
            // The reflective builder receives state, length, mask and sb; the code then expects it
            // to return a StringBuilder and to have set state.current to the first character.
            val builder = try {
                val cache = DynamicClasses.methodCache
                var method = cache[1865008631]
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val cls = DynamicClasses.loadClass(
                        TextUtils.indexOf("", "") + 41,
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                        183 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                    ) as Class<*>
                    method = cls.getMethod("", Any::class.java, Integer.TYPE, Integer.TYPE, Any::class.java)
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, state, length, mask, sb)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (builder as StringBuilder).append(state.current)
            state.previous = state.current
            var table = tintTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (i in 0 until size) {
                    // This xored copy only decides readFromByte below; the loop reads tintTable
                    // again and applies the mask per element.
                    decoded[i] = (table[i].toLong() xor TABLE_MASK).toInt().toByte()
                }
                table = decoded
            }
            val readFromByte = table != null
            state.count = 1
            // Each later character is a delta from the one before: the entry plus shift is
            // narrowed, xored with key, then added to previous. For example, previous 'a' (97) and
            // a delta of 2 give 'c'.
            while (state.count < encoded) {
                if (readFromByte) {
                    val v = (tintTable!![state.index--].toLong() xor TABLE_MASK).toInt().toByte()
                    state.current = (state.previous.code + ((v + shift).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val v = (shortTable!![state.index--].toLong() xor TABLE_MASK).toInt().toShort()
                    state.current = (state.previous.code + ((v + shift).toShort().toInt() xor key.toInt())).toChar()
                }
                sb.append(state.current)
                state.previous = state.current
                state.count++
            }
        }

        out[0] = sb.toString()
    }

    /**
     * Produces an ISO-8859-1 string of length 2 * halfLength + 1. The first byte is base * 3 +
     * 102, and each later byte subtracts the next keyData entry from a running value. With
     * halfLength 0, it returns after one byte without reading keyData.
     */
    private fun decodeChunk(keyIndex: Byte, halfLength: Byte, base: Int, out: Array<Any?>) {
        var value = base * 3 + 102
        val data = keyData
        var position = keyIndex + 4
        val size = halfLength * 2 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var i = 0
        // Only when keyData is null is the position subtracted from the starting value.
        if (data == null) {
            value = -position + value
        }
        while (true) {
            // toByte keeps the low eight bits of the running value, so it may exceed the byte
            // range without harm.
            bytes[i] = value.toByte()
            if (i == last) {
                // Each byte becomes the char with the same low eight bits.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            i++
            position++
            value = -data!![position] + value
        }
    }
}

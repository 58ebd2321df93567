/*
 * Builds a ScrollContainer by decoding three strings from a shared char table and combining them
 * with a set from MaxWidth.dispatch, an Animation and GetY.INITIAL. decodeInto maps every table
 * char through a reflected method, copies a slice, optionally rewrites each char from its
 * predecessor under a byte mask, then rotates, reverses and shifts the slice before writing it to
 * out[0]. decodeBytes derives method names by running sums over keyBytes. Reflected methods are
 * looked up once and kept in ReflectionCache.methodCache under fixed int keys. Two counter pairs,
 * stepA/stepB and cursorA/cursorB, are advanced modulo 128 as calls run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Serves as a no-argument factory: calling the object as a function yields a ScrollContainer from
 * buildContainer.
 */
internal object ContainerLambda2 : Function0<ScrollContainer> {

    override fun invoke(): ScrollContainer {
        // After init stepB is 39, so step is 58, stepA becomes 58 and the even branch returns the
        // built container.
        val step = stepB + 19
        stepA = step % 128
        if (step % 2 == 0) {
            return buildContainer()
        }
        buildContainer()
        throw NullPointerException()
    }

    fun buildContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        decodeInto(false, intArrayOf(), "", firstOut)
        // Interning makes equal decoded values share one String instance.
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decodeInto(false, intArrayOf(), "", secondOut)
        val second = (secondOut[0] as String).intern()
        // The set comes from a dispatch keyed by two fixed numbers plus the current time truncated
        // to Int, and is cast unchecked to a set of Font.
        val entries = MaxWidth.dispatch(
            arrayOfNulls<Any>(0),
            1870925661,
            -1870925660,
            System.currentTimeMillis().toInt()
        ) as Set<out Font?>
        val anim = Animation(
            OnHierarchyChangeListener.DEFAULT,
            5,
            16
        )
        val navigation = GetY.INITIAL
        val thirdOut = arrayOfNulls<Any>(1)
        decodeInto(true, intArrayOf(), null, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // Argument order matters here: the first two decoded strings, the set, the animation, the
        // navigation value, then the third decoded string.
        val container = ScrollContainer(
            first,
            second,
            entries,
            anim,
            navigation,
            third
        )
        // Same counter step as invoke but adding 109: with stepB at 39 the sum is 148, stored as
        // 20, and the even branch returns.
        val step = stepB + 109
        stepA = step % 128
        if (step % 2 == 0) {
            return container
        }
        val trap = 63 / 0
        return container
    }

    // Rebuilds a string from the shared char table; the result is stored in out[0].
    private fun decodeInto(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
        // Each mask char becomes exactly one byte under ISO-8859-1, giving one flag per result
        // position; a null mask skips the per-position pass entirely.
        val flags: ByteArray? = mask?.toByteArray(Charsets.ISO_8859_1)
        val cursor = NavBarTitleString()
        // params carries offset, length, shift and rotation in that order; offset and length pick
        // the slice of the mapped table that becomes the result.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table: CharArray? = charTable
        // Every table char passes through a reflected one-int method first, so the slice below is
        // taken from the mapped copy rather than the raw table.
        if (table != null) {
            val size = table.size
            val mapped = CharArray(size)
            for (position in 0 until size) {
                val step = cursorA + 3
                cursorB = step % 128
                val c = table[position]
                val value: Char
                try {
                    val cache = ReflectionCache.methodCache
                    // The Method is resolved once and stored under this fixed key, so later calls
                    // skip class loading and lookup.
                    var method = cache[436394827]
                    if (method == null) {
                        val first = 51 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        val minVolume = AudioTrack.getMinVolume()
                        val char = (15254 - if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1).toChar()
                        val third = 424 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        val cls = ReflectionCache.loadClass(first, char, third) as Class<*>
                        val name = decodeBytes(0, 0, 0)
                        method = cls.getMethod(name, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    value = (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // surfaces the invoked method's own exception, or the original error when it
                    // has no cause.
                    throw e.cause ?: e
                }
                mapped[position] = value
            }
            table = mapped
        }
        var result = CharArray(length)
        System.arraycopy(table, offset, result, 0, length)
        if (flags != null) {
            val step = cursorA + 75
            cursorB = step % 128
            val decoded = CharArray(length)
            cursor.index = 0
            // previous starts at the null char and then holds the last decoded char, so each
            // output char depends on the one before it.
            var previous = '\u0000'
            while (cursor.index < length) {
                val position = cursor.index
                val loopStep = cursorB + 85
                cursorA = loopStep % 128
                // A flag byte of 1 routes the char through one reflected two-int method, any other
                // value through a different one; both receive the current and previous char codes.
                if (flags[position].toInt() == 1) {
                    val current = result[position]
                    val value: Char
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val first = 34 - Gravity.getAbsoluteGravity(0, 0)
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val char = ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1).toChar()
                            val cls = ReflectionCache.loadClass(first, char, 1194 - Drawable.resolveOpacity(0, 0)) as Class<*>
                            val name = decodeBytes(0, 1, 0)
                            method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[927710185] = method
                        }
                        value = (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = value
                } else {
                    val current = result[position]
                    val value: Char
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                69 - Color.blue(0),
                                ((ViewConfiguration.getEdgeSlop() shr 16) + 32226).toChar(),
                                933 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val name = decodeBytes(0, 0x13, 0)
                            method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[2014389375] = method
                        }
                        value = (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = value
                }
                // Nothing else in this loop changes cursor.index, so advancing to the next
                // position depends on the reflected call that receives cursor twice.
                previous = decoded[cursor.index]
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val first = 52 - if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
                        val char = TextUtils.getOffsetBefore("", 0).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val third = 42 - if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1
                        method = (ReflectionCache.loadClass(first, char, third) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = decoded
        }
        // Rotation moves the first rotation chars to the end: for length 5 and rotation 2, split
        // is 3, so abcde becomes cdeab.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, result, split, rotation)
            System.arraycopy(copy, rotation, result, 0, split)
        }
        // Reversal runs after rotation, so that cdeab would come out as baedc.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                reversed[cursor.index] = result[length - cursor.index - 1]
                cursor.index++
            }
            result = reversed
        }
        // Each char code is lowered by the shift value; with shift 3 a d becomes an a.
        if (shift > 0) {
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                result[position] = (result[position].code - params[2]).toChar()
                cursor.index = position + 1
                val step = cursorA + 41
                cursorB = step % 128
            }
        }
        // The only output is out[0]; callers read and cast it after the call returns.
        out[0] = String(result)
    }

    // Builds a short name from the key bytes by running sums.
    private fun decodeBytes(seed: Byte, start: Int, half: Short): String {
        // pos starts at 4 minus twice the seed and walks forward through keyBytes; each later byte
        // is the previous value plus the next key byte.
        var pos = 4 - seed * 2
        val key: ByteArray? = keyBytes
        // Output length is 2*half+1, so half 0 gives one byte whose value is start*3+65, for
        // example 68 when start is 1.
        val size = half * 2 + 1
        var value = start * 3 + 65
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        // Without a key the start value becomes pos + last and pos advances; with half 0 no key
        // byte is read, so one char is still returned.
        if (key == null) {
            value = pos + last
            pos++
            index = -1
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            // The loop returns right after the last slot is written, so key bytes are read only
            // between slots.
            if (index == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            val step = key!![pos]
            pos++
            value = step + value
        }
    }
    private fun initCharTable() {
        this.charTable = charArrayOf()
    }
    /**
     * stepA and stepB form one counter pair advanced modulo 128; cursorA and cursorB form another,
     * advanced inside decodeInto.
     */
    private var keyOffset: Int = 0
    private var stepB: Int = 1
    private var stepA: Int = 0
    /**
     * keyBytes feeds decodeBytes and charTable feeds decodeInto; both are assigned in init.
     */
    private var keyBytes: ByteArray? = null
    private var charTable: CharArray? = null
    private var cursorB: Int = 1
    private var cursorA: Int = 0
    private fun init0() {
        this.keyBytes = byteArrayOf()
        this.keyOffset = 164
    }

    /**
     * Runs on first access: the key bytes and char table are set before any decode, then stepB
     * becomes (0 + 39) % 128 = 39.
     */
    init {
        init0()
        initCharTable()
        val step = stepA + 39
        stepB = step % 128
    }
}

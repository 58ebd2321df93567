/*
 * Builds ScrollContainer instances on demand: the object is a function value whose invoke
 * delegates to createContainer. createContainer decodes three text arguments with decodeString,
 * takes a set of entries from SetDispatcher, and combines them with standard dependencies and the
 * default style. decodeString looks up two static helper methods by reflection on first use and
 * caches them in MethodCache.cache under fixed integer keys; decodeChunk builds their names from
 * stringTable. The init block sets stringTable and keyMarker, and decodeChunk and each character
 * transform read them. headIndex and seed are advanced modulo 128 on every call, and their parity
 * picks the return path.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactory26 : () -> ScrollContainer {
    /**
     * Set to an empty array by initStringTable, so it is non-null after init; decodeChunk reads it
     * only when asked for more than one byte.
     */
    private var stringTable: ByteArray? = null
    /**
     * Passed as the second argument to the per-character reflected transform in decodeString.
     */
    private var keyMarker: Int = 0

    // Control-flow counters; the branches they guard are never taken.
    private var decodeCounter: Int = 0
    private var decodeCounterMirror: Int = 0
    /**
     * seed and headIndex feed each other: invoke writes seed from headIndex, and createContainer
     * writes headIndex from seed.
     */
    private var seed: Int = 0
    private var headIndex: Int = 0

    init {
        initStringTable()
        decodeCounter = 0
        decodeCounterMirror = 1
        seed = 0
        headIndex = 1
        initKeyMarker()
        // Trace: seed is 0, so step is 35 and headIndex becomes 35; 35 is odd, so the division
        // branch is skipped.
        val step = seed + 35
        headIndex = step % 128
        if (step % 2 == 0) {
            val zero = 0
            @Suppress("UNUSED_VARIABLE")
            val quotient = 98 / zero
        }
    }

    // Decodes an obfuscated string into out[0], using reflected helper methods.
    private fun decodeString(offset: Int, key: Int, signed: Boolean, meta: String?, length: Int, out: Array<Any?>) {
        val data: CharArray?
        if (meta == null) {
            data = null
        } else {
            val step = decodeCounter + 61
            decodeCounterMirror = step % 128
            data = meta.toCharArray()
        }

        val buf = CursorState()
        var result = CharArray(length)
        buf.index = 0
        var thrown: Throwable? = null

        // Each pass transforms one character; buf.index is never incremented in this method, so
        // progress through the loop depends on the second reflected call, which receives buf.
        loop0@ while (true) {
            val index = buf.index
            if (index < length) {
                val step = decodeCounterMirror + 67
                decodeCounter = step % 128
                buf.current = data!![index]
                // The key is added to the character code before the reflected transform, which
                // also receives keyMarker.
                val shifted = (key + buf.current.code).toChar()
                result[index] = shifted
                val marker = keyMarker
                val decoded: Char
                try {
                    val args = arrayOf<Any?>(shifted.code, marker)
                    val cache = MethodCache.cache
                    var method = cache[-1852852329]
                    // The Method is resolved once and cached under this key; later calls skip the
                    // lookup.
                    if (method == null) {
                        val first = TextUtils.getTrimmedLength("") + 44
                        val second = (KeyEvent.normalizeMetaState(0) + 46746).toChar()
                        val complex = TypedValue.complexToFloat(0)
                        val owner = MethodCache.getResources(
                            first,
                            second,
                            725 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, -1, 1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1852852329] = method
                    }
                    // The reflected transform's returned Char replaces the pre-shifted value
                    // stored just above.
                    decoded = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Any failure stops decoding; the throwable is kept and rethrown after the
                    // loop exits.
                    thrown = e
                    break@loop0
                }
                result[index] = decoded
                try {
                    val args = arrayOf<Any?>(buf, buf)
                    val cache = MethodCache.cache
                    var method = cache[1146700402]
                    if (method == null) {
                        val owner = MethodCache.getResources(
                            40 - (KeyEvent.getMaxKeyCode() shr 16),
                            (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                            Drawable.resolveOpacity(0, 0) + 475
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, -1, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    thrown = e
                    break@loop0
                }
                val nextStep = decodeCounter + 113
                decodeCounterMirror = nextStep % 128
                continue@loop0
            }
            // Rotates left by offset; for example "abcde" with offset 2 becomes "cdeab". arraycopy
            // throws if offset exceeds length.
            if (offset > 0) {
                buf.shift = offset
                val shifted = CharArray(length)
                System.arraycopy(result, 0, shifted, 0, length)
                System.arraycopy(shifted, 0, result, (length - buf.shift), buf.shift)
                System.arraycopy(shifted, buf.shift, result, 0, (length - buf.shift))
            }
            // Reverses the rotated characters into a new array; as in the first loop, position
            // advances only through the reflected call on buf.
            if (signed) {
                val reversed = CharArray(length)
                buf.index = 0
                while (true) {
                    val position = buf.index
                    if (position >= length) {
                        result = reversed
                        break
                    }
                    val step = decodeCounter + 11
                    decodeCounterMirror = step % 128
                    reversed[position] = result[(length - position) - 1]
                    try {
                        val args = arrayOf<Any?>(buf, buf)
                        val cache = MethodCache.cache
                        var method = cache[1146700402]
                        if (method == null) {
                            val owner = MethodCache.getResources(
                                TextUtils.indexOf("", '0', 0) + 41,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 475
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, -1, 0, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1146700402] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        thrown = e
                        break@loop0
                    }
                }
            }
            // The decoded string is handed back through out[0] rather than as a return value.
            out[0] = String(result)
            return
        }
        val error = thrown!!
        // Rethrows the cause when present, which unwraps the InvocationTargetException that
        // Method.invoke wraps around failures.
        throw error.cause ?: error
    }

    override fun invoke(): ScrollContainer {
        // Trace after init: headIndex 35 gives step 124, which is even, so seed becomes 124 and
        // createContainer's result is returned.
        val step = headIndex + 89
        seed = step % 128
        if (step % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        // Each argument is a constant adjusted by the result of a platform call, and every call
        // passes an empty meta string.
        decodeString(
            View.MeasureSpec.makeMeasureSpec(0, 0) + 1,
            179 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            false,
            "",
            (ViewConfiguration.getTouchSlop() shr 8) + 4,
            firstOut
        )
        val firstText = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(
            MotionEvent.axisFromString("") + 18,
            216 - TextUtils.indexOf("", '0', 0),
            true,
            "",
            ImageFormat.getBitsPerPixel(0) + 23,
            secondOut
        )
        val secondText = (secondOut[0] as String).intern()
        // The returned value is cast to Set and passed to ScrollContainer as its entries.
        val entries = SetDispatcher.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(DependencyKind.STANDARD, 2)
        val style = ContainerStyle.DEFAULT
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(
            84 - (ViewConfiguration.getTouchSlop() shr 8),
            211 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            true,
            "",
            130 - View.MeasureSpec.makeMeasureSpec(0, 0),
            thirdOut
        )
        val thirdText = (thirdOut[0] as String).intern()
        val container = ScrollContainer(firstText, secondText, entries, dependencies, style, thirdText)
        // Continuing the trace: seed 124 gives step 147, headIndex becomes 19, and 147 is odd, so
        // the container is returned. The next invoke gets 19 + 89 = 108, which is also even.
        val step = seed + 23
        headIndex = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    internal fun initKeyMarker() {
        keyMarker = -952213072
    }

    // Builds a reflected method name from the string table into out[0].
    private fun decodeChunk(count: Short, start: Byte, base: Byte, out: Array<Any?>) {
        val table = stringTable
        // Each count unit adds three bytes, plus one; with count 0, size is 1.
        val size = count * 3 + 1
        var value = 109 - base
        var position = start + 4
        val bytes = ByteArray(size)
        var written = 0
        // A null table lowers the starting value by size.
        if (table == null) {
            value = -size + value
        }
        // The first byte is written before the size check, so with size 1 the method returns
        // without ever reading the table; each later byte is the previous value minus the next
        // table byte.
        while (true) {
            position++
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == size) {
                // ISO-8859-1 maps each byte to the character of the same code, keeping the low 8
                // bits of each computed value.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = table!![position]
            written = next
            value = -delta + value
        }
    }

    internal fun initStringTable() {
        stringTable = byteArrayOf()
    }
}

/*
 * Defines an IOException subtype that may carry a CloseReason, plus a companion that produces the
 * text placed before the reason in reason-based messages. The reason constructor joins
 * decodeMessage() with the reason. The other two constructors leave reason null and build the
 * message either from text or from an integer code with optional detail. decodeMessage passes
 * fixed arguments to decode, which maps each input char through a reflectively loaded method, then
 * rotates and may reverse the buffer. Reflected Method objects are looked up in
 * ReflectionCache.methods by numeric key before being loaded, and the companion's init block must
 * fill the table before buildName reads it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.io.IOException
import java.lang.reflect.Method

/**
 * Every public constructor delegates here; reason is exposed as a plain JVM field and is null
 * unless the CloseReason constructor was used.
 */
class DecodeException private constructor(
    @JvmField val reason: CloseReason?,
    message: String?,
    cause: Throwable?
) : IOException(message, cause) {
    /**
     * The message is the decoded prefix followed by the reason's string form, with no cause
     * attached.
     */
    constructor(reason: CloseReason) : this(reason, decodeMessage() + reason, null)

    /**
     * JvmOverloads also generates a single-argument (String?) overload for Java callers, with a
     * null cause.
     */
    @JvmOverloads
    constructor(message: String?, cause: Throwable? = null) : this(null, message, cause)

    /**
     * Example: code 404 with detail "x" gives the message "404: x"; with a null detail the message
     * is just "404".
     */
    @JvmOverloads
    constructor(code: Int, detail: String? = null) : this(null, if (detail == null) "$code" else "$code: $detail", null)

    companion object {
        // Byte table read by buildName while it assembles method names; set by initTable.
        private var table: ByteArray? = null
        private var tableSeed = 0
        // Counters shared by every decode call; each step in decode stores (flowIn + constant) mod
        // 128 into flowOut.
        private var flowIn = 0
        private var flowOut = 0
        // Second argument passed, alongside each mapped char code, to the reflective char-mapping
        // method in decode.
        private var charSeed = 0

        // Runs once when the companion is first initialized, so the table exists before any
        // constructor reaches decodeMessage.
        init {
            initTable()
            flowIn = 0
            flowOut = 1
            charSeed = -952213081
        }

        // Each argument is derived from a platform call with constant input plus an offset; for
        // example, Color.alpha(0) is 0, so length is 18.
        private fun decodeMessage(): String {
            val shift = 4 - TextUtils.getCapsMode("", 0, 0)
            val base = TextUtils.lastIndexOf("", '0') + 203
            val length = 18 - Color.alpha(0)
            // One-slot output array: decode stores the finished String in out[0] instead of
            // returning it.
            val out = arrayOfNulls<Any>(1)
            decode(shift, base, true, "", length, out)
            // intern returns the JVM's canonical instance for equal text.
            return (out[0] as String).intern()
        }

        // Offsets and maps each char, then rotates and optionally reverses the result.
        private fun decode(
            shift: Int,
            base: Int,
            reverse: Boolean,
            data: String?,
            length: Int,
            out: Array<Any?>
        ) {
            // chars holds data's characters when data is non-null and is null otherwise; the 95/59
            // comparison is only a nullness test.
            val chars: CharArray? = if ((if (data != null) 95 else 59) != 59) data!!.toCharArray() else null
            // The same DecodeState object is passed as both arguments to every call cached under
            // 1146700402.
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            // Each pass maps the char at state.index. This loop never increments state.index
            // itself; every pass ends by handing state to the method cached under 1146700402.
            while (true) {
                val index = state.index
                // Taken once state.index reaches length: the buffer is post-processed and returned
                // through out.
                if ((if (index < length) 0 else 1) != 0) {
                    // Left-rotates result by shift, which must not exceed length or arraycopy
                    // throws; example: length 5, shift 2 turns "abcde" into "cdeab".
                    if (shift > 0) {
                        val flow = flowIn + 73
                        flowOut = flow % 128
                        val parity = flow % 2
                        state.shift = shift
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val shift1 = state.shift
                        // The first shift chars of the copy move to the tail of result.
                        System.arraycopy(copy, 0, result, length - shift1, shift1)
                        val shift2 = state.shift
                        // The remaining length - shift chars move to the front.
                        System.arraycopy(copy, shift2, result, 0, length - shift2)
                        val flow1 = flowIn + 15
                        flowOut = flow1 % 128
                        val parity1 = flow1 % 2
                    }
                    // Reversal builds a fresh array and swaps it in only after every position is
                    // filled.
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.index = 0
                        while (true) {
                            val position = state.index
                            if (position >= length) {
                                result = reversed
                                break
                            }
                            val flow = flowIn + 63
                            flowOut = flow % 128
                            // With flowIn at its initial 0, flow is 63, which is odd, so the
                            // mirrored copy on the next line is used.
                            if ((if (flow % 2 == 0) 33 else 36) != 33) {
                                // Mirrors the buffer; for example, with length 5, position 0 takes
                                // result[4].
                                reversed[position] = result[length - position - 1]
                                try {
                                    val args = arrayOf<Any?>(state, state)
                                    val cache = ReflectionCache.methods
                                    // The Method is resolved and cached on the first miss, so
                                    // later passes skip class loading and name building.
                                    var method: Any? = cache.get(1146700402)
                                    if (method == null) {
                                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val cls = ReflectionCache.loadClass(
                                            40 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                            Color.argb(0, 0, 0, 0).toChar(),
                                            TextUtils.indexOf("", "", 0) + 475
                                        ) as Class<*>
                                        val first: Byte = -1
                                        val second = (first + 1).toByte()
                                        val names = arrayOfNulls<Any>(1)
                                        // With second equal to 0, buildName's count is 0, so it
                                        // builds a one-character name without reading the table.
                                        buildName(first, second.toInt(), second.toShort(), names)
                                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                        cache.put(1146700402, method)
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    // Unwraps InvocationTargetException so the callee's own
                                    // exception propagates; a reflection failure with no cause is
                                    // rethrown as is.
                                    throw e.cause ?: e
                                }
                            } else {
                                reversed[position] = result[length / position + 0]
                                try {
                                    val args = arrayOf<Any?>(state, state)
                                    val cache = ReflectionCache.methods
                                    var method: Any? = cache.get(1146700402)
                                    if (method == null) {
                                        val cls = ReflectionCache.loadClass(
                                            40 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                            474 - TextUtils.indexOf("", '0', 0)
                                        ) as Class<*>
                                        val first: Byte = -1
                                        val second = (first + 1).toByte()
                                        val names = arrayOfNulls<Any>(1)
                                        buildName(first, second.toInt(), second.toShort(), names)
                                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                        cache.put(1146700402, method)
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        }
                    }
                    out[0] = String(result)
                    return
                }
                state.current = chars!![index]
                // The source char code is offset by base; toChar keeps the low 16 bits of the sum.
                val mapped = (base + state.current.code).toChar()
                result[index] = mapped
                val seed = charSeed
                val cache = ReflectionCache.methods
                // A static (int, int) method turns the mapped code and charSeed into the char that
                // finally replaces result[index].
                val decodedChar = try {
                    val args = arrayOf<Any?>(mapped.code, seed)
                    var method: Any? = cache.get(-1852852329)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            44 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (Color.rgb(0, 0, 0) + 16823962).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 725
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        // Here offset is 1 and count is still 0, so this name is also a single
                        // character but with a different value from the step methods' name.
                        buildName(first, second.toInt(), (second + 1).toByte().toShort(), names)
                        val name = names[0] as String
                        val types = arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        method = cls.getMethod(name, *types)
                        cache.put(-1852852329, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = decodedChar
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = cache.get(1146700402)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code - 8,
                            View.MeasureSpec.getSize(0).toChar(),
                            475 - View.resolveSize(0, 0)
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        buildName(first, second.toInt(), second.toShort(), names)
                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a reflective method name from the byte table.
        private fun buildName(start: Byte, count: Int, offset: Short, out: Array<Any?>) {
            var position = start + 4
            val size = count * 2 + 1
            val source = table
            var value = 109 - offset
            val bytes = ByteArray(size)
            val last = size - 1
            var written: Int
            // With no table, only the starting value changes; since table bytes are read only
            // after the first byte, a null table works only when size is 1.
            if (source == null) {
                written = 0
                value = last + value
            } else {
                written = 0
            }
            while (true) {
                bytes[written] = value.toByte()
                val next = written + 1
                // Stops after writing the last of size bytes, so a one-byte name never touches the
                // table.
                if (written == last) {
                    // Same result as the String(byte[], 0) constructor
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                val delta = source!![position]
                written = next
                value += delta
            }
        }

        // Resets the table to empty and tableSeed to 156; called from the companion init block.
        internal fun initTable() {
            table = byteArrayOf()
            tableSeed = 156
        }
    }
}

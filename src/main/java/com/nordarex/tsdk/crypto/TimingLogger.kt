/*
 * Writes timing lines to LogSink. startTiming records the current time and logs one decoded text.
 * logMessage logs a decoded prefix, the elapsed milliseconds with a decoded suffix, a second
 * decoded piece, the caller's message and a trailing space. Every fixed text comes from decode,
 * which expands an encoded string with key and then rewrites each character through methods found
 * by reflection and cached in ClassResolver.methodCache. Call startTiming first, because elapsed
 * subtracts startTime, which stays 0 until then.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Logs messages together with the time elapsed since [startTiming].
 */
object TimingLogger {
    private val encodedData: ByteArray? = byteArrayOf()
    private val tableSize = 12
    /**
     * key is set once in init. decode uses it XORed with a constant for expansion, and unchanged
     * for each character's transform.
     */
    private var key = 0L
    private var startTime = 0L

    /**
     * stateIndex stays odd. decode derives stateCounter from the odd stateIndex plus 45 or 103,
     * which gives an even value, and each loop pass sets stateIndex to that even value plus 119,
     * mod 128. So first and second are always even, and neither guard branch runs.
     */
    private var stateCounter = 0
    private var stateIndex = 1
    /**
     * guardA stays even and guardB stays odd. init, startTiming and logMessage set guardA to
     * guardB plus an odd number, and startTiming and elapsed set guardB to guardA plus an odd
     * number, all mod 128. As a result, logMessage's i is always even and it never throws.
     */
    private var guardA = 0
    private var guardB = 1

    init {
        // XOR key
        key = 8632613162796050388L
        TextUtils.getCapsMode("", 0, 0)
        val i = guardB + 71
        guardA = i % 128
    }

    @JvmStatic
    fun startTiming() {
        val i = guardB + 89
        guardA = i % 128
        startTime = System.currentTimeMillis()
        LogSink.dispatch(
            arrayOf<Any?>(decode("", 1 + TextUtils.getCapsMode("", 0, 0)).intern()),
            222530559, -222530559, System.currentTimeMillis().toInt()
        )
        val i3 = guardA + 101
        guardB = i3 % 128
    }

    @JvmStatic
    fun logMessage(message: String) {
        LogSink.dispatch(
            arrayOf<Any?>(
                decode(
                    "",
                    1 + TypedValue.complexToFloat(0).compareTo(0f)
                ).intern() + elapsed() + decode("", 1 + ExpandableListView.getPackedPositionType(0)).intern() + message + ' '
            ),
            222530559, -222530559, System.currentTimeMillis().toInt()
        )
        val i = guardB + 1
        guardA = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Returns the current time minus startTime followed by a decoded suffix. For example, a
     * startTime of 1000 and a current time of 1250 give 250 followed by the suffix.
     */
    private fun elapsed(): String {
        val result = StringBuilder().append(System.currentTimeMillis() - startTime).append(
            decode("", 1 - View.MeasureSpec.getSize(0)).intern()
        ).toString()
        val i = guardA + 109
        guardB = i % 128
        return result
    }

    /**
     * Decodes [encoded] with [key]; each character goes through a transform resolved by reflection.
     */
    private fun decode(encoded: String?, delta: Int): String {
        val start = stateIndex
        val first = start + 45
        stateCounter = first % 128
        if (first % 2 != 0) {
            33 / 0
        }
        val data: CharArray? = if (encoded == null) {
            null
        } else {
            val second = start + 103
            stateCounter = second % 128
            if (second % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            encoded.toCharArray()
        }
        val state = DecodeState()
        // The first four characters that expand returns act as a block that is XORed into every
        // later character by index % 4. For example, the character at index 6 is mixed with the
        // one at index 2.
        val decodedText = DecodeState.expand(key xor 0x25344a1df206043bL, data, delta)
        state.index = 4
        // The loop re-reads state.index on each pass and ends once it reaches decodedText.size.
        // Inside the loop, state is passed only to the second reflected call.
        while (true) {
            val index = state.index
            if (index >= decodedText.size) {
                break
            }
            val offset = index - 4
            state.offset = offset
            val mixed = (decodedText[index].code xor decodedText[index % 4].code).toLong()
            val currentKey = key
            val cache = ClassResolver.methodCache
            val charValue: Char
            try {
                // The class is resolved and the method looked up only when the cache has no entry
                // under this key, and later passes and later decode calls reuse the cached method.
                // It is called statically with the mixed value, the offset and the unmodified key,
                // and its Char result replaces the character.
                var method = cache[-45983516]
                if (method == null) {
                    val owner = ClassResolver.resolveClass(
                        35 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (54922 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                        2692 - TextUtils.indexOf("", '0', 0)
                    ) as Class<*>
                    val name = decodeMethodName(0, 0, (-1).toShort())
                    method = owner.getMethod(
                        name,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    cache[-45983516] = method
                }
                charValue = (method as Method).invoke(null, mixed, offset.toLong(), currentKey) as Char
            } catch (e: Throwable) {
                // Rethrows the cause when there is one, so an InvocationTargetException surfaces
                // as the exception the invoked method threw.
                throw e.cause ?: e
            }
            decodedText[index] = charValue
            try {
                // The second method has its own cache key and is called statically with state as
                // both arguments.
                var method = cache[2129558084]
                if (method == null) {
                    method = (ClassResolver.resolveClass(
                        TypedValue.complexToFloat(0).compareTo(0f) + 51,
                        PointF.length(0f, 0f).compareTo(0f).toChar(),
                        92 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129558084] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = stateCounter + 119
            stateIndex = next % 128
        }
        // The first four characters only seed the XOR, so the result leaves them out.
        return String(decodedText, 4, decodedText.size - 4)
    }

    private fun decodeMethodName(b: Byte, i: Int, s: Short): String {
        // With b set to 0, as decode passes it, size is 1 and last is 0. The loop therefore stores
        // one byte and returns before it reads encodedData.
        val size = b * 4 + 1
        var value = i * 2 + 113
        var position = s + 4
        val source = encodedData
        val output = ByteArray(size)
        val last = size - 1
        var index = 0
        if (source == null) {
            value += last
        }
        while (true) {
            position++
            output[index] = value.toByte()
            if (index == last) {
                return String(output, Charsets.ISO_8859_1)
            }
            index++
            value += source!![position]
        }
    }
}

/*
 * Produces a ComponentDescriptor on each invoke, built like the one in ListContainerFactory from
 * three decoded strings, a set from ComponentSets.dispatch, base dependencies and the default
 * scope. decodeString passes the source chars and key to DecodeState.prepare, then rewrites every
 * char after the first four through a method found by reflection. That method takes the char mixed
 * with one of those four, its offset and longKey. Reflected methods are cached in
 * ReflectCache.methods under fixed keys, and init must run initKeyBytes and initKey before
 * decoding.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object ScrollContainerFactory20 : () -> Any {
    private var keyBytes: ByteArray? = null
    private var keyIndex = 0
    private var longKey: Long = 0L
    private var cursorA = 0
    private var cursorB = 0
    private var stepA = 0
    private var stepB = 0

    init {
        initKeyBytes()
        cursorA = 0
        cursorB = 1
        stepA = 0
        stepB = 1
        initKey()
        // Worked: stepA is 0, so step is 15, which is odd, and no exception is thrown; stepB
        // becomes 15.
        val step = stepA + 15
        stepB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string literal into out[0].
    private fun decodeString(source: String?, key: Int, out: Array<Any?>) {
        val chars: CharArray?
        if (source == null) {
            chars = null
        } else {
            var step = cursorB + 45
            cursorA = step % 128
            chars = source.toCharArray()
            step = cursorB + 91
            cursorA = step % 128
        }
        val state = DecodeState()
        // prepare receives the mask longKey xor 0x25344a1df206043b; the first four chars of the
        // returned array serve as a header and are left out of the result.
        val decoded = DecodeState.prepare(longKey xor 0x25344a1df206043bL, chars, key)
        state.index = 4
        // The loop ends only if the second reflective call advances state.index, since nothing
        // else here changes it.
        while (state.index < decoded.size) {
            val step = cursorB + 43
            cursorA = step % 128
            val index = state.index
            val offset = index - 4
            state.offset = offset
            // Worked: at index 6 the offset is 2 and the char is XORed with decoded[2]; index % 4
            // cycles through the four header chars.
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val position = offset.toLong()
            val methods = ReflectCache.methods
            try {
                var method = methods[-45983516]
                if (method == null) {
                    val cls = ReflectCache.loadClass(
                        35 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (54922 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        MotionEvent.axisFromString("") + 2694
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeLiteral(zero.toShort(), zero, zero.toInt(), nameOut)
                    method = cls.getMethod(
                        nameOut[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    methods.put(-45983516, method)
                }
                // Static call with the mixed value, its offset and longKey; the returned Char
                // overwrites this position in place.
                decoded[index] = (method as Method).invoke(null, mixed, position, longKey) as Char
            } catch (e: Throwable) {
                // The target's own exception is rethrown instead of the reflection wrapper when a
                // cause exists.
                throw e.cause ?: e
            }
            try {
                var method = methods[2129558084]
                if (method == null) {
                    method = (ReflectCache.loadClass(
                        50 - MotionEvent.axisFromString(""),
                        (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                        140 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods.put(2129558084, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = cursorB + 3
            cursorA = next % 128
        }
        // Skips the four header chars; if decoded has fewer than 4 chars the count is negative and
        // this constructor throws.
        val result = String(decoded, 4, decoded.size - 4)
        val step = cursorA + 117
        cursorB = step % 128
        out[0] = result
    }

    override fun invoke(): Any {
        var step = stepB + 45
        stepA = step % 128
        val container = createContainer()
        step = stepB + 33
        stepA = step % 128
        return container
    }

    fun createContainer(): ComponentDescriptor {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // For any thread time above -1 the sign term is 1, so firstKey is 0.
        val firstKey = 1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", firstKey, firstOut)
        val first = (firstOut[0] as String).intern()
        // shr 16 gives 0 for any fade duration below 65536.
        val secondKey = ViewConfiguration.getScrollBarFadeDuration() shr 16
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", secondKey, secondOut)
        val second = (secondOut[0] as String).intern()
        // Same pattern as the list factory with different dispatch keys; the cast fails if the
        // result is not a Set.
        val set = ComponentSets.dispatch(arrayOf(), -2072213507, 2072213513, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(DependencyKind.BASE, 1)
        val scope = ComponentScope.DEFAULT
        val thirdKey = Gravity.getAbsoluteGravity(0, 0)
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", thirdKey, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ComponentDescriptor(first, second, set, dependencies, scope, third)
        val step = stepA + 33
        stepB = step % 128
        return container
    }

    private fun initKey() {
        longKey = 6058766130549804215L
    }

    // Builds a method name from the key bytes into out[0].
    private fun decodeLiteral(length: Short, start: Byte, seed: Int, out: Array<Any?>) {
        // Worked: callers pass length 0, start 0 and seed 0, so pos is 4, value is 113, size is 1
        // and last is 0, and the loop returns after writing that one byte.
        var pos = start * 3 + 4
        val key = keyBytes
        var value = seed * 3 + 113
        val size = length * 4 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var i: Int
        if (key == null) {
            pos++
            i = 0
            value = -last + value
        } else {
            i = 0
        }
        // Each step subtracts the next key byte from value, and the check against last comes
        // before any key read, so a size of 1 never touches keyBytes.
        while (true) {
            bytes[i] = value.toByte()
            if (i == last) {
                // each byte becomes one char with a zero high byte
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            i++
            val delta = key!![pos]
            pos++
            value = -delta + value
        }
    }

    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyIndex = 79
    }
}

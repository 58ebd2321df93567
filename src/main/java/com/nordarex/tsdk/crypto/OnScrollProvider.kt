/*
 * A second function object with the same decoding machinery as EndpointFactory12 but its own
 * constants. Its container uses a ScrollAnimation with a target, 10 and 250, and the ANIMATED
 * binding, and none of its three strings is reversed. Call order is the same: init sets the key
 * data, invoke calls buildContainer, and buildContainer calls decodeText three times. decodeText
 * pulls its two reflected methods from the shared ReflectionCache. Its decodeName adds each source
 * byte instead of subtracting, and takes its parameters in a different order.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal val OnScrollProvider: () -> Any = object : () -> Any {
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    // Second int argument for the reflected char-mapping call; initKey assigns it.
    private var key: Int = 0

    // Obfuscation counters
    private var decodeTick: Int = 0
    private var decodeTock: Int = 1
    private var invokeTick: Int = 0
    private var invokeTock: Int = 1

    // Starting from invokeTock 1, this sets invokeTick to 62. That even value is what keeps both
    // parity checks in invoke and buildContainer passing.
    init {
        initKeyBytes()
        initKey()
        val step = invokeTock + 61
        invokeTick = step % 128
    }

    // Even invokeTick + 117 is odd, so invokeTock turns odd. Odd + 37 is even, so the container is
    // returned. For example, the first call gives 62 + 117 = 179, then 51, then 51 + 37 = 88.
    override fun invoke(): Any {
        val step = invokeTick + 117
        invokeTock = step % 128
        val container = buildContainer()
        val check = invokeTock + 37
        invokeTick = check % 128
        if (check % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun buildContainer(): ScrollContainer {
        // The tag rotation is 2 minus the touch slop shifted right by 8. Callers depend on
        // decodeText receiving a shift no greater than tagLength.
        val tagShift = 2 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val tagOffset = 155 - KeyEvent.getModifierMetaStateMask().toByte()
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val tagLength = (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 3
        val tagOut = arrayOfNulls<Any>(1)
        decodeText(tagShift, tagOffset, false, "", tagLength, tagOut)
        val tag = (tagOut[0] as String).intern()

        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secretShift = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 8
        val secretOffset = android.os.Process.getGidForName("") + 179
        val secretLength = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 8
        val secretOut = arrayOfNulls<Any>(1)
        decodeText(secretShift, secretOffset, false, "", secretLength, secretOut)
        val secret = (secretOut[0] as String).intern()

        // Same lookup pattern as the other factory but with its own pair of fixed keys; the result
        // must be a Set.
        val set = SetRegistry.resolve(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val animation = ScrollAnimation(ScrollTarget.SHARED, 10, 250)
        val binding = ScrollBindings.ANIMATED

        val subShift = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 9
        val subOffset = 183 - TextUtils.indexOf("", "", 0, 0)
        val subLength = 153 - ExpandableListView.getPackedPositionChild(0L)
        val subOut = arrayOfNulls<Any>(1)
        decodeText(subShift, subOffset, false, "", subLength, subOut)
        val sub = (subOut[0] as String).intern()

        val container = ScrollContainer(tag, secret, set, animation, binding, sub)
        // invokeTock is odd when reached through invoke, so check is even and the
        // ArithmeticException branch is skipped. invokeTick is updated here, and invoke then
        // overwrites it.
        val check = invokeTock + 13
        invokeTick = check % 128
        if (check % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    // Decodes an obfuscated string into out[0]
    private fun decodeText(shift: Int, offset: Int, reverse: Boolean, s: String?, length: Int, out: Array<Any?>) {
        // The counter update on a non-null s has no effect on the decoded output.
        val ch: CharArray?
        if (s != null) {
            ch = s.toCharArray()
            val step = decodeTock + 107
            decodeTick = step % 128
        } else {
            ch = null
        }
        val state = DecodeState()
        var r = CharArray(length)
        state.index = 0
        // The loop ends only if the reflected call taking state twice advances state.index.
        while (state.index < length) {
            val index = state.index
            state.sourceChar = ch!![index]
            val c = (offset + state.sourceChar.code).toChar()
            r[index] = c
            val cache = ReflectionCache.cache
            // Offset char, then mapping by the cached method with key; the mapped char replaces
            // the provisional value in r.
            val mapped: Char = try {
                var method = cache[-1852852329]
                if (method == null) {
                    val type = ReflectionCache.lookupClass(
                        Color.alpha(0) + 44,
                        (46746 - TextUtils.getOffsetAfter("", 0)).toChar(),
                        725 - (ViewConfiguration.getTouchSlop() shr 8)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1852852329] = method
                }
                (method as Method).invoke(null, c.code, key) as Char
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so the target's own exception reaches the
                // caller.
                throw e.cause ?: e
            }
            r[index] = mapped
            try {
                var method = cache[1146700402]
                if (method == null) {
                    val type = ReflectionCache.lookupClass(
                        -16777176 - Color.rgb(0, 0, 0),
                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        475 - KeyEvent.getDeadChar(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Left rotation by shift, e.g. "wxyz" with shift 2 becomes "yzwx". The counter update
        // before it has no effect on the result.
        if (shift > 0) {
            val step = decodeTick + 7
            decodeTock = step % 128
            state.shift = shift
            val temp = CharArray(length)
            System.arraycopy(r, 0, temp, 0, length)
            System.arraycopy(temp, 0, r, length - state.shift, state.shift)
            System.arraycopy(temp, state.shift, r, 0, length - state.shift)
        }
        // Reverse pass; no buildContainer call here passes true.
        if (reverse) {
            val temp = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                temp[index] = r[length - index - 1]
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[1146700402]
                    if (method == null) {
                        val type = ReflectionCache.lookupClass(
                            KeyEvent.getDeadChar(0, 0) + 40,
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            View.resolveSize(0, 0) + 475
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            r = temp
        }
        out[0] = String(r)
    }

    private fun initKey() { key = -952213100 }
    private fun initKeyBytes() {
        keyBytes = ByteArray(0)
        keyOffset = 46
    }

    // Builds a reflective method name from keyBytes into out[0]
    private fun decodeName(sizeKey: Int, base: Byte, positionKey: Int, out: Array<Any?>) {
        val source = keyBytes
        var value = 109 - base
        // With positionKey 0, position starts at 3 and is incremented before each byte, so the
        // first source read is at index 4.
        var position = 3 - positionKey * 4
        // sizeKey 0 gives a single-byte name, returned before any source byte is read. A positive
        // sizeKey gives a negative size, and ByteArray then throws.
        val size = 1 - sizeKey * 2
        val bytes = ByteArray(size)
        val last = size - 1
        var filled: Int
        // With no source, the first value grows by last, which is 0 when size is 1.
        if (source == null) {
            filled = 0
            value = last + value
        } else {
            filled = 0
        }
        while (true) {
            position++
            bytes[filled] = value.toByte()
            val next = filled + 1
            if (filled == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![position]
            filled = next
            // Each later byte is the previous value plus the next source byte, truncated by toByte
            // when stored.
            value += delta
        }
    }
}

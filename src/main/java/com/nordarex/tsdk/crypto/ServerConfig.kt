package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Stores six configuration strings and returns them through getters, while the Session superclass
 * receives a string from the companion decoder. Most getters move the companion counters stateA
 * and stateB, then either return the field or throw, depending on the counters' parity. The locale
 * getter goes through readLocale and localeOf, which take the instance from an argument array.
 * decodeValue uses the same pair-wise 16-round decoder as DecodedString, with its own masks, and
 * shares its MethodCache keys for the round function and the cursor step. Because the counters
 * live in the companion, whether one instance's getter returns depends on calls made on every
 * other instance.
 */
class ServerConfig(
    private val endpointField: String,
    private val apiKeyField: String,
    private val regionField: String,
    private val localeField: String,
    private val labelField: String,
    private val channelField: String
) : Session(value = ServerConfig.decodeValue()) {
    // The counters in the getters only steer the control flow; the failing branches are part of it.
    val endpoint: String
        get() {
            // The field is returned when stateB is odd, because next is then even; an even stateB
            // reaches the division by zero and throws ArithmeticException. From stateB = 1: next
            // is 52, stateA becomes 52 and the field is returned.
            val state = stateB
            stateA = (state + 23) % 128
            val result = endpointField
            val next = state + 51
            stateA = next % 128
            if (next % 2 != 0) {
                val trap = 63 / 0
            }
            return result
        }

    val apiKey: String
        get() {
            // This succeeds only for an odd stateB: 1 gives next 66, stores stateA 66 and returns
            // the key. An even stateB throws NullPointerException.
            val next = stateB + 65
            stateA = next % 128
            if (next % 2 == 0) {
                return apiKeyField
            }
            throw NullPointerException()
        }

    val region: String
        get() {
            // This getter has no failing branch and only overwrites stateB; for example, stateA 0
            // leaves stateB at 67.
            val state = stateA
            stateB = (state + 77) % 128
            val result = regionField
            stateB = (state + 67) % 128
            return result
        }

    val locale: String
        get() = readLocale(arrayOf<Any?>(this), 1193811679, -1193811679, System.identityHashCode(this)) as String

    val label: String
        get() {
            // The field is returned for an even stateA: 0 gives next 83 and stateB 83. An odd
            // stateA reaches the division by zero.
            val state = stateA
            stateB = (state + 49) % 128
            val result = labelField
            val next = state + 83
            stateB = next % 128
            if (next % 2 == 0) {
                val trap = 0 / 0
            }
            return result
        }

    val channel: String
        get() {
            // This returns only for an even stateA. For an odd stateA the first check fails; for
            // an even one, state + 33 is odd and the early return is taken. From stateA 0, stateB
            // becomes 101 and then 33.
            var state = stateA
            val first = state + 101
            stateB = first % 128
            val result = channelField
            if (first % 2 == 0) {
                val trap = 24 / 0
            }
            state += 33
            stateB = state % 128
            if (state % 2 != 0) {
                return result
            }
            val trap = 53 / 0
            return result
        }

    companion object {
        /**
         * Byte table read by buildMethodName, and read directly at index 2 when the cursor method
         * is first looked up.
         */
        private val keyBytes: ByteArray? = byteArrayOf()

        private val keyOffset: Int = 115

        private var sequenceA: Int = 0

        private var sequenceB: Int = 1

        private var stateA: Int = 0

        private var stateB: Int = 1

        private val maskA: Char = '\u2af2'

        private val maskB: Char = '\u4f55'

        private val maskC: Char = '\u9a6d'

        private val maskD: Char = '\ud1f0'

        @JvmStatic
        fun readLocale(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            return localeOf(args)
        }

        @JvmStatic
        private fun localeOf(args: Array<Any?>): Any? {
            // args[0] must be a ServerConfig, or the cast throws ClassCastException.
            val config = args[0] as ServerConfig
            val next = stateA + 81
            var state = next % 128
            stateB = state
            val result = config.localeField
            // An even stateA makes next odd, and the field is returned. For example, 0 gives next
            // 81, stateB 81 and stateA (81 + 87) % 128 = 40, so stateA stays even. An odd stateA
            // throws NullPointerException.
            if (next % 2 != 0) {
                state += 87
                stateA = state % 128
                return result
            }
            throw NullPointerException()
        }

        @JvmStatic
        private fun decodeValue(): String {
            // makeMeasureSpec(0, 0) packs size 0 and mode 0 into 0, so decodeChars keeps 30 chars.
            val s = decodeChars(converted = "", xorKey = View.MeasureSpec.makeMeasureSpec(0, 0) + 30)
            return s.intern()
        }

        @JvmStatic
        private fun decodeChars(converted: String, xorKey: Int): String {
            val start = sequenceA + 105
            sequenceB = start % 128
            // sequenceA is never assigned in this class and stays 0, so start is 105, which is
            // odd, and this check never throws.
            if (start % 2 == 0) {
                throw NullPointerException()
            }
            val source: CharArray = converted.toCharArray()
            sequenceB = (sequenceA + 49) % 128
            val cursor = CharCursor()
            // As in DecodedString, the input is read in pairs and must have even length, and the
            // cursor moves only through the reflective call after the rounds.
            val decoded = CharArray(source.size)
            cursor.index = 0
            val pair = CharArray(2)
            while (cursor.index < source.size) {
                sequenceB = (sequenceA + 35) % 128
                val position = cursor.index
                pair[0] = source[position]
                pair[1] = source[position + 1]
                // 16 cipher rounds per pair of chars; the round function is loaded reflectively.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // -0x7380e4730d2d6b77L is 0x8c7f1b8cf2d29489
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (maskB.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val newRight = try {
                        val cache = MethodCache.cache
                        var method = cache.get(278554171)
                        // Whichever lookup under key 278554171 runs first stores the round
                        // function. A positive uptime makes the char argument 52893, and an
                        // absolute gravity of 0 leaves 339, matching the other lookups.
                        if (method == null) {
                            val classId = TextUtils.getOffsetAfter("", 0) + 43
                            val uptime = SystemClock.uptimeMillis()
                            val owner = MethodCache.loadClass(
                                classId,
                                ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 52892).toChar(),
                                339 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            method = owner.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(278554171, method)
                        }
                        (method as Method).invoke(null, right.code, mixed, shifted, maskA.code) as Char
                    } catch (e: Throwable) {
                        // The cause of the reflection wrapper is rethrown so that the round
                        // function's own exception reaches the caller.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The new right half is stored first because the left half's update mixes it
                    // in.
                    pair[1] = newRight
                    val nextLeft = pair[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (maskC.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft = try {
                        val cache = MethodCache.cache
                        var method = cache.get(278554171)
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 43,
                                (52893 - View.MeasureSpec.getSize(0)).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 339
                            ) as Class<*>
                            method = owner.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(278554171, method)
                        }
                        (method as Method).invoke(null, nextLeft.code, mixedRight, shiftedRight, maskD.code) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                    round++
                }
                val target = cursor.index
                decoded[target] = pair[0]
                decoded[target + 1] = pair[1]
                // lets the cursor move on to the next pair
                try {
                    val cache = MethodCache.cache
                    // Key 575768547 holds the cursor-advancing method, which is resolved once and
                    // then reused for every pair, here and in DecodedString.
                    var method = cache.get(575768547)
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            38 - TextUtils.lastIndexOf("", '0', 0),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            1740 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        // The name depends on keyBytes, so index 2 must exist. first sets the name
                        // length to 1 - 2 * first, which is positive only when first is at most 0.
                        val first = (keyBytes!![2] + 1).toByte()
                        val second: Byte = first
                        val name = buildMethodName(first, second.toShort(), second.toShort())
                        method = owner.getMethod(name, Any::class.java, Any::class.java)
                        cache.put(575768547, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                sequenceB = (sequenceA + 3) % 128
            }
            // Keeps the first xorKey decoded chars; a larger count throws
            // IndexOutOfBoundsException.
            return String(decoded, 0, xorKey)
        }

        @JvmStatic
        private fun buildMethodName(first: Byte, second: Short, third: Short): String {
            var sourceIndex = 4 - third * 3
            var value = second * 2 + 110
            val size = 1 - first * 2
            val source = keyBytes
            val out = ByteArray(size)
            var outIndex = -1
            val last = size - 1
            if (source == null) {
                value = sourceIndex + -value
                sourceIndex++
                outIndex = -1
            }
            while (true) {
                outIndex++
                out[outIndex] = value.toByte()
                if (outIndex == last) {
                    // each byte becomes one char with a zero high byte
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                value += -source!![sourceIndex]
                sourceIndex++
            }
        }
    }
}

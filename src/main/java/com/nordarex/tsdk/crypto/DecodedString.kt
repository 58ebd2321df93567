package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Keeps a value string and hands a second decoded string to the Session superclass, with both
 * strings coming from the companion decoder. decodeChars runs each pair of chars through 16
 * Feistel-style rounds. Its round function is a static method that MethodCache loads once and
 * caches, and a second cached reflective method moves a shared CharCursor forward. buildMethodName
 * builds that second method's name from a seed and keyBytes. The companion counters are shared by
 * every instance and updated on each call without locking.
 */
class DecodedString private constructor(private val value: String) :
    Session(value = DecodedString.Companion.decodeValue()) {

    /**
     * The no-argument constructor decodes the key string and keeps it as value, which the text
     * getter returns.
     */
    constructor() : this(DecodedString.Companion.decodeKey())

    val text: String
        get() {
            // The counters only steer the control flow; the throwing branch is part of it.
            val first = flagA + 111
            // Starting from flagA = 0, the counter stays even, so state is odd and next is even on
            // every call, and the value is returned. For example, 0 gives first 111, next 160 and
            // flagA 32; then 32 gives first 143, state 15, next 64 and flagA 64.
            val state = first % 128
            flagB = state
            val result = value
            val next = state + 49
            flagA = next % 128
            if (next % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }

    companion object {
        private val keyBytes: ByteArray? = byteArrayOf()

        private val keyOffset: Int = 74

        private var sequenceA: Int = 0

        private var sequenceB: Int = 1

        private var flagA: Int = 0

        private var flagB: Int = 1

        /**
         * maskA and maskD go to the round function as its fourth argument. maskB and maskC are
         * XORed with the 64-bit constant and cut to 16 bits to form the addend of the shifted
         * half.
         */
        private val maskA: Char = '\ud84e'

        private val maskB: Char = '\u21bb'

        private val maskC: Char = '\uc550'

        private val maskD: Char = '\udf20'

        @JvmStatic
        private fun decodeValue(): String {
            // decodeChars uses the second argument as the number of decoded chars to keep; two
            // equal opacities of 0 resolve to 0, which leaves it at 23.
            val s = decodeChars(converted = "", xorKey = Drawable.resolveOpacity(0, 0) + 23)
            return s.intern()
        }

        @JvmStatic
        private fun decodeKey(): String {
            // Key codes fit in 16 bits, so the shift adds 0 and 11 chars are kept.
            val s = decodeChars(converted = "", xorKey = (KeyEvent.getMaxKeyCode() shr 16) + 11)
            return s.intern()
        }

        @JvmStatic
        private fun decodeChars(converted: String, xorKey: Int): String {
            sequenceB = (sequenceA + 65) % 128
            val source: CharArray = converted.toCharArray()
            val cursor = CharCursor()
            // The output has the input's length, and pairs are read at position and position + 1,
            // so the input length must be even or the last read runs past the end.
            val decoded = CharArray(source.size)
            cursor.index = 0
            val pair = CharArray(2)
            // Nothing here increments cursor.index; progress depends entirely on the reflective
            // call that follows the rounds.
            while (cursor.index < source.size) {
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
                        // Both half-rounds and the ServerConfig decoder share cache key 278554171,
                        // so the first lookup stores the Method and every later round reuses it
                        // without loading the class again.
                        var method = cache.get(278554171)
                        if (method == null) {
                            val classId = 91 - AndroidCharacter.getMirror('0').code
                            val classKey = (52893 - TextUtils.getTrimmedLength("")).toChar()
                            // Zero quarter-seconds convert to 0.0 degrees, so the sign term adds 0
                            // and the third argument is 339, the same as in the second half-round.
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = MethodCache.loadClass(
                                classId, classKey,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 339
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
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The right half is written back before the left half is updated, because the
                    // second half-round mixes in the new right value.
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
                                View.getDefaultSize(0, 0) + 43,
                                ((Process.myTid() shr 22) + 52893).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 339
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
                    var method = cache.get(575768547)
                    if (method == null) {
                        // Time since boot is positive on a running device, so the sign term is 1
                        // and the third argument becomes 1740.
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = MethodCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 39,
                            (MotionEvent.axisFromString("") + 1).toChar(),
                            1741 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        // With seed and both bytes 0, buildMethodName gets size 1 and value 110.
                        // It writes that single byte and returns before touching keyBytes, which
                        // gives a one-char name with code 110.
                        val name = buildMethodName(first.toInt(), second, second)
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
                sequenceB = (sequenceA + 29) % 128
            }
            // Only the first xorKey chars are kept; a count larger than the buffer makes the
            // String constructor throw IndexOutOfBoundsException.
            val s = String(decoded, 0, xorKey)
            sequenceB = (sequenceA + 113) % 128
            return s
        }

        @JvmStatic
        private fun buildMethodName(seed: Int, first: Byte, second: Byte): String {
            val source = keyBytes
            val size = 1 - second * 2
            var value = seed * 4 + 110
            var sourceIndex = 3 - first * 4
            val out = ByteArray(size)
            if (source == null) {
                value = -value + size
            }
            var outIndex = 0
            while (true) {
                sourceIndex++
                val nextIndex = outIndex + 1
                out[outIndex] = value.toByte()
                if (nextIndex == size) {
                    // each byte becomes one char with a zero high byte
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                value = -source!![sourceIndex] + value
                outIndex = nextIndex
            }
        }
    }
}

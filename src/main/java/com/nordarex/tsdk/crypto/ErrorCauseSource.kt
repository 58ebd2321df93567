/*
 * Decodes three strings through a 16-round, two-char block routine and pairs them with a set from
 * DefaultSetProvider, a FixedRule of 8 and SourceMode.DEFAULT to build a SourceDefinition. Both
 * halves of each round delegate their final step to one reflectively loaded four-int method. A
 * second loaded method moves a shared BlockCipherState to the next pair. Loaded Methods are cached
 * in DynamicLoader.methodCache by int key, and decodeName rebuilds a method name from
 * encodedNames.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.math.sign

internal class ErrorCauseSource private constructor() : Function0<SourceDefinition> {

    override fun invoke(): SourceDefinition = createSource()

    /**
     * Each string's length is computed from a constant adjusted by a platform call. decrypt then
     * decodes the whole input and keeps only that many chars, which are interned.
     */
    fun createSource(): SourceDefinition {
        val firstLength = 4 - (ViewConfiguration.getTouchSlop() shr 8)
        val first = arrayOfNulls<Any>(1)
        decrypt("", firstLength, first)
        val v1 = (first[0] as String).intern()
        val secondLength = (ViewConfiguration.getLongPressTimeout() shr 16) + 23
        val second = arrayOfNulls<Any>(1)
        decrypt("", secondLength, second)
        val v3 = (second[0] as String).intern()
        // These are the same fixed arguments as in ClearButtonSource, with the time truncated to
        // Int.
        val setX = DefaultSetProvider.provide(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val v4 = FixedRule(RuleType.FIXED, 8)
        val v6 = SourceMode.DEFAULT
        val thirdLength = KeyEvent.keyCodeFromString("") + 58
        val third = arrayOfNulls<Any>(1)
        decrypt("", thirdLength, third)
        val v7 = (third[0] as String).intern()
        return SourceDefinition(v1, v3, setX, v4, v6, v7)
    }

    companion object {
        // Table from which the names of reflectively called methods are rebuilt
        private val encodedNames: ByteArray? = byteArrayOf()

        /**
         * Each SHL key is XORed with a 64-bit constant and narrowed through toInt().toChar(), so
         * only its low 16 bits are added. The SHR keys go unchanged to the loaded round method.
         */
        private const val FIRST_HALF_SHR_KEY = '\uda5e'
        private const val FIRST_HALF_SHL_KEY = '\uaa2b'
        private const val SECOND_HALF_SHL_KEY = '\uaa96'
        private const val SECOND_HALF_SHR_KEY = '\u93e0'

        val INSTANCE = ErrorCauseSource()

        // Decodes pairs of chars in 16 rounds each; the round steps and the position advance
        // run through dynamically loaded methods
        private fun decrypt(encrypted: String, length: Int, out: Array<Any?>) {
            val source = encrypted.toCharArray()
            val state = BlockCipherState()
            val result = CharArray(source.size)
            state.position = 0
            val block = CharArray(2)
            // This loop never changes state.position itself, so it terminates only if the advance
            // method moves position on, normally by two.
            while (state.position < source.size) {
                var position = state.position
                block[0] = source[position]
                position++
                block[1] = source[position]
                // sum is an Int and drops by 40503 each round. After 16 rounds it is 58224 -
                // 648048 = -589824, with no wrap to char range.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // The XOR combines left plus sum with left shifted left by 4 plus the narrowed
                    // key.
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (FIRST_HALF_SHL_KEY.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val cache = DynamicLoader.methodCache
                    // Both halves share cache key 278554171, and both code paths request a method
                    // with four int parameters, so whichever runs first populates the cache.
                    val newRight = try {
                        var roundMethod = cache[278554171]
                        if (roundMethod == null) {
                            val classId = (ViewConfiguration.getFadingEdgeLength() shr 16) + 43
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val cpuTime = Process.getElapsedCpuTime()
                            val loaded = DynamicLoader.loadClass(
                                classId,
                                (52893 - packedPosition.sign).toChar(),
                                cpuTime.sign + 338
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = loaded.getMethod("", intType, intType, intType, intType)
                            cache[278554171] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, right.code, leftMix, leftShift, FIRST_HALF_SHR_KEY.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The new right half feeds the second half-round immediately, so the two
                    // halves within a round must stay in this order.
                    block[1] = newRight
                    val leftChar = block[0]
                    val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (SECOND_HALF_SHL_KEY.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val newLeft = try {
                        var roundMethod = cache[278554171]
                        if (roundMethod == null) {
                            val loaded = DynamicLoader.loadClass(
                                43 - TextUtils.indexOf("", "", 0),
                                (52893 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                339 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = loaded.getMethod("", intType, intType, intType, intType)
                            cache[278554171] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, leftChar.code, rightMix, rightShift, SECOND_HALF_SHR_KEY.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                val index = state.position
                // The decoded pair is written back at the same index it was read from, so output
                // order matches input order.
                result[index] = block[0]
                result[index + 1] = block[1]
                try {
                    val cache = DynamicLoader.methodCache
                    // This key differs from the one ClearButtonSource uses for its own advance
                    // method, so each file resolves its own method.
                    var advanceMethod = cache[575768547]
                    if (advanceMethod == null) {
                        val loaded = DynamicLoader.loadClass(
                            AndroidCharacter.getMirror('0').code - 9,
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            1739 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val start: Byte = -1
                        val seed = (start + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With seed 0, decodeName gets count 0 and builds a one-char name without
                        // reading the table.
                        decodeName(start, seed.toShort(), seed.toInt(), name)
                        advanceMethod = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[575768547] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Trailing decoded chars are dropped. For example, 6 decoded chars with length 5 keep
            // the first 5.
            out[0] = String(result, 0, length)
        }

        // Rebuilds a method name by summing deltas from encodedNames; chars are the low bytes
        private fun decodeName(start: Byte, seed: Short, count: Int, out: Array<Any?>) {
            // With count 0 the length is 1. Because index is advanced before each read, the first
            // delta comes from start + 5, unlike ClearButtonSource's decodeName, which reads
            // before advancing.
            val length = 1 - count * 4
            val table = encodedNames
            var value = 110 - seed * 4
            var index = start + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // With a null table the start value becomes index plus last. A length above 1 would
            // then fail on table!!.
            if (table == null) {
                value = index + last
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = table!![index]
                position = next
                value += delta
            }
        }
    }

}
